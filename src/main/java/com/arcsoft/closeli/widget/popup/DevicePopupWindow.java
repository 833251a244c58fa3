/*
 * Shows a device list as a full-width drop-down popup. The constructor copies the list into
 * devices and builds the ListView. setData and setSelectedIndex change that state and redraw
 * through the adapter, which picks a layout per entry and highlights selectedIndex. A tap passes
 * the entry and its position to the listener, but it neither changes the selection nor closes the
 * popup.
 */
package com.arcsoft.closeli.widget.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pixplus.aws.R;
import com.privarex.devicecomponents.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down list of devices. Devices use the item layout, DVR channels the sub-item layout; the
 * selected entry is highlighted and a tap reports the device and its index.
 */
public class DevicePopupWindow extends PopupWindow {
    private final Context context;
    private final int itemLayout;
    private final int subItemLayout;
    /**
     * Private copy of the caller's list; the adapter and the click handler both index into it.
     */
    private final List<Object> devices = new ArrayList<>();
    private final DeviceAdapter adapter = new DeviceAdapter();
    /**
     * Any int is accepted; a value outside the list highlights nothing.
     */
    private int selectedIndex;
    private OnDeviceSelectedListener listener;

    public DevicePopupWindow(Context context, List devices, int itemLayout, int subItemLayout, int selectedIndex) {
        super(context);
        this.context = context;
        this.itemLayout = itemLayout;
        this.subItemLayout = subItemLayout;
        this.selectedIndex = selectedIndex;
        setData(devices);

        ListView listView = new ListView(context);
        listView.setBackgroundColor(0xFFFFFFFF);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // The position maps straight into devices because this ListView has no header
                    // rows. With no listener, a tap does nothing.
                    listener.onSelected(DevicePopupWindow.this.devices.get(position), position);
                }
            }
        });
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable let a touch outside the popup dismiss it; the background
        // drawable is black at 0x66 alpha, about 40%.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x66000000));
    }

    public void setData(List list) {
        devices.clear();
        // A null list just empties the popup.
        if (list != null) {
            devices.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        adapter.notifyDataSetChanged();
    }

    public void setOnDeviceSelectedListener(OnDeviceSelectedListener listener) {
        this.listener = listener;
    }

    private class DeviceAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types make ListView reuse a row only for a position of the same type, so a
            // recycled convertView always has the right layout.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            Object item = devices.get(position);
            return item instanceof Device && ((Device) item).isDvrChannel() ? 1 : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // Both layouts must contain a TextView with id tv_popwindow_name, since every row
                // looks it up.
                view = LayoutInflater.from(context).inflate(getItemViewType(position) == 1 ? subItemLayout : itemLayout, parent, false);
            }
            Object item = devices.get(position);
            TextView nameView = (TextView) view.findViewById(R.id.tv_popwindow_name);
            if (item instanceof Device) {
                Device device = (Device) item;
                // A DVR channel shows C plus its channel number, so channel 3 gives "C3"; other
                // devices show their name.
                nameView.setText(device.isDvrChannel() ? "C" + device.getChannelNo() : device.getName());
            } else {
                nameView.setText(String.valueOf(item));
            }
            // Set on every bind, since a recycled row may still carry the old selection state.
            view.setSelected(position == selectedIndex);
            nameView.setSelected(position == selectedIndex);
            return view;
        }
    }
}
