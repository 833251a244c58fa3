// Stand-in for MiPush's obfuscated logger interface (public name LoggerInterface): receives the SDK's log lines.
package com.xiaomi.a.a.c;

public interface a_2 {
    void a(String content, Throwable t);

    void a(String content);
}
