/*
 * Backs a list of Bluetooth lights with one row per LightObject, showing its name, address,
 * connection progress, authorization, lock state and an on/off switch. The devices list is what
 * the rows show: copyDeviceList, setDevice, addDevice and delDevice edit it, and getView binds
 * each row through changeConnectState. Each bound row's view holder is also stored in pageItems by
 * address, so click handlers can find the holder to update. Row clicks call the application's
 * Bluetooth service to connect, disconnect, clear a password or write a color, and the row text
 * changes at once instead of waiting for the service.
 */
package com.bluetooth.smart.light.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bluetooth.smart.light.R;
import com.bluetooth.smart.light.common.SmartLightApplication;
import com.smart.light.core.model.LightObject;
import com.smart.light.core.parameter.Cache;
import com.smart.light.core.symbol.AuthorizeState;
import com.smart.light.core.symbol.DeviceLockState;
import com.smart.light.core.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EquipmentAdapter extends BaseAdapter {

    /**
     * Log tag passed to Util.showLog in getView.
     */
    public static final String TAG = EquipmentAdapter.class.getSimpleName();
    private LayoutInflater inflater;
    private ArrayList<LightObject> devices;
    /**
     * Holder of the row most recently bound for each device address; each bind replaces the entry,
     * and this class never removes entries.
     */
    private HashMap<String, PageItem> pageItems;
    /**
     * Used for resources, Cache reads and dialogs, and can be replaced through setContext.
     */
    private Context context;

    public EquipmentAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.devices = new ArrayList<>();
        pageItems = new HashMap<String, PageItem>();
    }

    /**
     * Returns null for an address that no row has been bound for yet.
     */
    private PageItem findPageItem(String key) {
        return pageItems.get(key);
    }

    /**
     * Shows the pending step in gray before calling the service, so the row reacts at once; the
     * text shows the request, not its result. Connects when the item is not connected and
     * disconnects otherwise.
     */
    private void toggleConnection(LightObject item, EquipmentAdapter.PageItem holder) {
        holder.deviceInfo.setVisibility(View.VISIBLE);
        holder.deviceInfo.setTextColor(context.getResources().getColor(R.color.slategray));
        if (!item.isConnectDevice) {//连接
            holder.deviceInfo.setText(R.string.light_connecting);
            SmartLightApplication.getInstance().mBLeService.startConnectThread(item.getAddress());
        } else {//断开连接
            holder.deviceInfo.setText(R.string.light_disconnecting);
            SmartLightApplication.getInstance().mBLeService.disconnect(item.getAddress());
        }
    }

    /**
     * The duplicate test uses LightObject.equals, unlike the address comparison in delDevice and
     * getDevice.
     */
    public void addDevice(LightObject light) {
        if (!devices.contains(light)) {
            devices.add(light);
        }
    }

    /**
     * Refreshes a row's icons and status text from the item, and may write two fields back to it:
     * authorizeState becomes REFUSE when the cache records a password error for the address, and a
     * NOTHING lockState is replaced by the cached value. Does nothing when the holder is null. The
     * REFUSE override runs first so the switch, lock icon and status text below all see it.
     */
    public void changeConnectState(LightObject item, EquipmentAdapter.PageItem convertView) {
        if (convertView != null) {

            if (Cache.getLightPasswordErrorTake(context, item.getAddress())) {
                item.authorizeState = AuthorizeState.REFUSE;
            }

            if (item.isConnectDevice) {
                convertView.leftBtn.setImageResource(R.drawable.device_on);

                // The switch is shown only for a connected light whose authorization is neither
                // DEFAULT nor REFUSE, and its image follows isClose.
                if(item.authorizeState != AuthorizeState.DEFAULT&&item.authorizeState != AuthorizeState.REFUSE){
                    convertView.switchBtn.setVisibility(View.VISIBLE);
                    if(item.isClose()){
                        convertView.switchBtn.setBackgroundResource(R.drawable.settings_off);
                    }else{
                        convertView.switchBtn.setBackgroundResource(R.drawable.settings_on);
                    }
                } else {
                    convertView.switchBtn.setVisibility(View.GONE);
                }
            } else {
                convertView.switchBtn.setVisibility(View.GONE);
                convertView.leftBtn.setImageResource(R.drawable.device);
            }

            // The lock state is read from the cache only while it is NOTHING; once another value
            // is loaded it stays on the item and later binds skip the cache.
            if(item.lockState == DeviceLockState.NOTHING){
                item.lockState = Cache.getDeviceLockState(context,item.getAddress());
            }
            // ENCRYPT shows the open lock only after authorization passed and the closed lock
            // otherwise; OPEN always shows the open lock; any other state clears the image and
            // hides the icon.
            switch (item.lockState){
                case DeviceLockState.ENCRYPT:
                    if(item.authorizeState==AuthorizeState.PASS){
                        convertView.lockImage.setImageResource(R.drawable.lock_off);
                    }else{
                        convertView.lockImage.setImageResource(R.drawable.lock_on);
                    }
                    convertView.lockImage.setVisibility(View.VISIBLE);
                    break;
                case DeviceLockState.OPEN:
                    convertView.lockImage.setImageResource(R.drawable.lock_off);
                    convertView.lockImage.setVisibility(View.VISIBLE);
                    break;
                default:
                    convertView.lockImage.setImageResource(0);
                    convertView.lockImage.setVisibility(View.GONE);
                    break;
            }

            // A refused authorization replaces any connection progress text and is shown in
            // crimson.
            if (item.authorizeState == AuthorizeState.REFUSE) {
                //authorization failed
                convertView.deviceInfo.setText(R.string.light_authorize_refuse);
                convertView.deviceInfo.setTextColor(context.getResources().getColor(R.color.crimson));
                convertView.deviceInfo.setVisibility(View.VISIBLE);
            } else {
                // Color and visibility are reset first because the holder may come from a recycled
                // row that showed crimson; the error cases below set crimson again.
                convertView.deviceInfo.setTextColor(context.getResources().getColor(R.color.slategray));
                convertView.deviceInfo.setVisibility(View.VISIBLE);

                // Progress states show gray text and error states crimson. Any other state makes
                // the text INVISIBLE, which keeps its space in the layout, unlike GONE.
                switch (item.connectState) {
                    case CONNECTING:
                        convertView.deviceInfo.setText(R.string.light_connecting);
                        break;
                    case SERVICES_START:
                        convertView.deviceInfo.setText(R.string.light_services);
                        break;
                    case SERVICES_READY:
                        convertView.deviceInfo.setText(R.string.light_services_over);
                        break;
                    case GET_INFO_START:
                        convertView.deviceInfo.setText(R.string.light_getInfo);
                        break;
                    case STATE_PASSWORD_VERIFYING:
                        convertView.deviceInfo.setText(R.string.light_checkpassword);
                        break;
                    case ERROR_CONNECT_REMOTE_DEVICE:
                        convertView.deviceInfo.setTextColor(context.getResources().getColor(R.color.crimson));
                        convertView.deviceInfo.setText(R.string.error_connect_remote);
                        break;
                    case ERROR_GET_SERVICES:
                        convertView.deviceInfo.setTextColor(context.getResources().getColor(R.color.crimson));
                        convertView.deviceInfo.setText(R.string.error_get_services);
                        break;
                    case ERROR_GET_CHARACTERISTIC:
                        convertView.deviceInfo.setTextColor(context.getResources().getColor(R.color.crimson));
                        convertView.deviceInfo.setText(R.string.error_get_characteristic);
                        break;
                    case ERROR_BLUETOOTH_ADAPTER:
                        convertView.deviceInfo.setTextColor(context.getResources().getColor(R.color.crimson));
                        convertView.deviceInfo.setText(R.string.error_bluetooth_adapter);
                        break;
                    case ERROR_MAC_ADDRESS:
                        convertView.deviceInfo.setTextColor(context.getResources().getColor(R.color.crimson));
                        convertView.deviceInfo.setText(R.string.error_connect_address);
                        break;
                    default:
                        convertView.deviceInfo.setVisibility(View.INVISIBLE);
                        break;
                }
                if(!item.isConnectDevice){
                }
            }
        }
    }

    public void clear() {
        devices.clear();
    }

    /**
     * Merges a fresh list into the current one by address while keeping row order. Listed devices
     * keep their position and their existing object, new addresses are appended in HashMap order,
     * which is unspecified, and listed devices missing from the input are dropped. Example:
     * devices [A, B, C] and input [C, D] give [C, D]. An empty input clears the list, and an empty
     * list takes the input as it is, duplicates included.
     */
    public void copyDeviceList(ArrayList<LightObject> copyDevices) {
        if (copyDevices.size() > 0) {
            if (devices.size() > 0) {
                // Keyed by address, so input entries that share an address collapse to the last
                // one.
                HashMap<String, LightObject> map = new HashMap<String, LightObject>();
                for (LightObject item : copyDevices) {
                    map.put(item.getAddress(), item);
                }
                ArrayList<LightObject> newList = new ArrayList<LightObject>();
                for (int i = 0; i < devices.size(); i++) {
                    LightObject item = devices.get(i);
                    String key = item.getAddress();
                    if (map.containsKey(key)) {
                        newList.add(item);
                        // Removing the matched key leaves only unseen addresses in the map for the
                        // append step.
                        map.remove(key);
                    }
                }
                if (map.size() > 0) {
                    for (Map.Entry<String, LightObject> entry : map.entrySet())
                        newList.add(entry.getValue());
                }
                map.clear();
                devices.clear();
                devices.addAll(newList);
            } else {
                devices.addAll(copyDevices);
            }
        } else {
            clear();
        }
    }

    /**
     * Removes the first device with the given address and returns its former index, or -1 when
     * none matches; setDevice uses that index to put a replacement back in place.
     */
    public int delDevice(String address) {
        int repeatedPosition = -1;
        if (devices != null && devices.size() > 0) {
            for (int i = 0; i < devices.size(); i++) {
                LightObject light = devices.get(i);
                if (light.getAddress().equals(address)) {
                    repeatedPosition = i;
                    devices.remove(i);
                    break;
                }
            }
        }
        return repeatedPosition;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    /**
     * Returns null only for an empty list; a position outside a non-empty list throws
     * IndexOutOfBoundsException.
     */
    public LightObject getDevice(int position) {
        return devices.size() == 0 ? null : devices.get(position);
    }

    public LightObject getDevice(String address) {
        if (devices != null && devices.size() > 0) {
            for (int i = 0; i < devices.size(); i++) {
                LightObject light = devices.get(i);
                if (light.getAddress().equals(address)) {
                    return light;
                }
            }
        }
        return null;
    }

    /**
     * Returns the adapter's own list rather than a copy, so a caller's changes show up in the
     * adapter.
     */
    public ArrayList<LightObject> getDevices() {
        return devices;
    }

    @Override
    public LightObject getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PageItem pageItem = null;
        Util.showLog(TAG, "getView");
        if (convertView != null) {
            pageItem = (PageItem) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.equipment_adapter_item, null);
            pageItem = new PageItem();
            pageItem.leftBtn = (ImageView) convertView.findViewById(R.id.equipment_adapter_item_left_btn);
            pageItem.lockImage = (ImageView) convertView.findViewById(R.id.equipment_adapter_item_iv);
            pageItem.deviceName = (TextView) convertView.findViewById(R.id.equipment_adapter_item_tv);
            pageItem.deviceaddress = (TextView) convertView.findViewById(R.id.deviceaddress);
            pageItem.deviceInfo = (TextView) convertView.findViewById(R.id.deviceInfo);
            pageItem.switchBtn = (ImageView)convertView.findViewById(R.id.equipment_adapter_item_switch_btn);
            convertView.setTag(pageItem);
        }
        final LightObject item = devices.get(position);
        // Registered before the listeners are set, so findPageItem can resolve this row's holder
        // when they fire.
        pageItems.put(item.getAddress(), pageItem);
        pageItem.deviceName.setText(item.getDeviceName());
        pageItem.deviceaddress.setText(item.getAddress());
        changeConnectState(item, pageItem);
        // The click handlers capture position and look the device up again on click, so they act
        // on whatever device is at that index at that time.
        pageItem.lockImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final LightObject item = getDevice(position);
                // The lock icon connects a light that is not connected; for a connected light it
                // asks for confirmation before starting the password clear.
                if(!item.isConnectDevice){
                    PageItem holder = findPageItem(item.getAddress());
                    toggleConnection(item,holder);
                }else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(R.string.password_clear);
                    builder.setMessage(R.string.password_clear_prompt);
                    builder.setPositiveButton(R.string.queren, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SmartLightApplication.getInstance().startClearPassword(context,item.getAddress(),item.getDeviceName());
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, null);
                    builder.show();
                }
            }
        });
        pageItem.leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final LightObject item = getDevice(position);
                PageItem holder = findPageItem(item.getAddress());
                toggleConnection(item, holder);
            }
        });
        pageItem.switchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the object and the image together; the color write runs after close or
                // open, so getColorByte reads the object after the change.
                LightObject switchObj = devices.get(position);
                if(!switchObj.isClose()){
                    v.setBackgroundResource(R.drawable.settings_off);
                    switchObj.close(context);
                }else{
                    v.setBackgroundResource(R.drawable.settings_on);
                    switchObj.open(context);
                }
                SmartLightApplication.getInstance().mBLeService.getOperateInterface(switchObj.getAddress()).writeLightColor(switchObj.getColorByte(), true);
            }
        });
        return convertView;
    }

    /**
     * Later resource lookups, cache reads and dialogs use the new context.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Puts a device with the same address back at its old index, or appends the device when none
     * matches. Example: [A, B, C] with a new B makes delDevice return 1, and insertion at 1 gives
     * [A, B', C].
     */
    public void setDevice(LightObject light) {
        int index = delDevice(light.getAddress());
        if (index >= 0) {
            devices.add(index, light);
        } else {
            devices.add(light);
        }
    }

    /**
     * Keeps the caller's list itself, so later edits through this adapter change that list;
     * pageItems is left as it is.
     */
    public void setDevices(ArrayList<LightObject> deviceArrayList) {
        this.devices = deviceArrayList;
    }

    /**
     * Views of one row, kept in the row view's tag and in pageItems.
     */
    public class PageItem {
        public ImageView leftBtn;
        public ImageView lockImage;
        public TextView deviceName;
        public TextView deviceaddress;
        public TextView deviceInfo;
        public ImageView switchBtn;
    }

}
