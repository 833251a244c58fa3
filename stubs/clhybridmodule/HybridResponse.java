// Stand-in for the vendor's hybrid bridge module (clhybridmodule): answer channel of receiveData.
package clhybridmodule;

public interface HybridResponse {
    void respond(String data);
}
