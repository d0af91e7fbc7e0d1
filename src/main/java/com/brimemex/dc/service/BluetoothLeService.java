/*
 * Runs a bound Android service that scans for Bluetooth LE devices whose names carry a bike
 * marker, connects to one over GATT and exchanges short checksummed command packets with it. Every
 * outcome is reported to the app as a package-scoped broadcast with action
 * com.brimemex.dc.action.CMD, whose "CMD" extra tells receivers which event occurred. Scan hits
 * collect in foundDevices, and a 300 ms select timer then either connects to a sole device or
 * broadcasts the list so that connect(int) can pick one. After service discovery a first command
 * is sent: a status request, or a longitude and latitude pair. From then on, currentCommand tells
 * handleCharacteristic which reply to expect, and write-completion callbacks chain follow-up
 * packets (31 then 32, 21 then 22). A 20 s TimeoutTask, re-armed on notifications, resets the link
 * when the device goes quiet.
 */
package com.brimemex.dc.service;

import android.app.Activity;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.brimemex.dc.MyApplication;
import com.brimemex.dc.core.AppManager;
import com.brimemex.dc.core.BluetoothUtil;
import com.brimemex.dc.core.LocationHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Service for managing connection and data communication with a GATT server
 * hosted on a
 * given Bluetooth LE device.
 */
public class BluetoothLeService extends Service {
	private final static String logTag = BluetoothUtil.class.getSimpleName();
    private List<BluetoothGattService> services;
    private List<BluetoothGattCharacteristic> characteristics;

    private BluetoothGattCharacteristic writeCharacteristic;
    private BluetoothGattCharacteristic readCharacteristic;
    private BluetoothGattService gattService;

    /**
     * Scan-selection state is static, so it is shared by every instance; onCreate resets
     * firstScanTime and replaces foundDevices, while scanResultHandled is reset on each connection
     * state change and in resetWithMode.
     */
    private static boolean scanResultHandled = false;
    private static long firstScanTime = 0;
    private static List<BluetoothDevice> foundDevices;
    private Timer deviceSelectTimer;
    private Timer connectTimer;
    private BluetoothDevice selectedDevice;
    private BluetoothGatt gatt;
    private boolean scanning = false;
    private boolean connected = false;
    private Timer scanTimer;
    private TimeoutTask timeoutTask;
    /**
     * Holds the command code whose reply handleCharacteristic should match. 0 and 99 mean no reply
     * is pending, and only in those states does handleScanResult accept devices; writeCommand
     * overwrites it on every write.
     */
    private static int currentCommand = 0;
    /**
     * Cleared by writeCommand when a write starts and set by onCharacteristicWrite when the stack
     * reports it finished, so callers can poll it.
     */
    public boolean writeCompleted = false;
    private BluetoothAdapter bluetoothAdapter;
    private static BluetoothManager bluetoothManager;
    private Timer timeoutTimer;
    /**
     * Eleven bytes (0x81 followed by the 10 longitude bytes) built in sendLongitudeCommand; the
     * latitude checksum and the unlock checksum both include it.
     */
    private byte[] sessionKey;
    private int counter = 0;
    /**
     * pendingKeys and pendingData keep the unlock arguments until command 21's write completes,
     * when scheduleWriteDelay passes them to sendKeyPacket.
     */
    private String pendingKeys;
    private byte[] pendingData;
    private Timer writeDelayTimer;
    private long lastWriteTime = 0;
    private long connectStartTime = 0;
    /**
     * A single Timer thread runs every TimeoutTask; onDestroy cancels it, after which no further
     * task can be scheduled on it.
     */
    private Timer timeoutScheduler = new Timer();
    /**
     * Set true before a connection attempt so that the first disconnect triggers exactly one
     * automatic reconnect in onConnectionStateChange.
     */
    private boolean firstConnect = false;

    /**
     * Formats each byte as two uppercase hex digits, with no separators; e.g. {0x0A, 0xFF} gives
     * "0AFF". Masking with 0xFF keeps negative bytes from turning into eight-digit strings.
     */
    private String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder("");
        for (int i = 0; i < bytes.length; i++) {
            String s = Integer.toHexString(bytes[i] & 0xFF);
            if (s.length() == 1) {
                s = '0' + s;
            }
            sb.append(s);
        }

        return sb.toString().toUpperCase().trim();
    }

    /**
     * Fires 20 s after the latest startTimeoutTimer call. If the link is still up it resets the
     * connection and restarts scanning through resumeCheck, then marks the command slot free (99)
     * and broadcasts CMD 43.
     */
    class TimeoutTask extends TimerTask {

        @Override
        public void run() {
            Log.e("Bluetooth", "timout");
            // resume check if still connected
            if (connected) {
                resumeCheck();
            }
            currentCommand = 99;

            Intent intent = new Intent();
            intent.setAction("com.brimemex.dc.action.CMD");

            Bundle data = new Bundle();
            data.putInt("CMD", 43);

            intent.putExtras(data);
            intent.setPackage(getPackageName());

            sendBroadcast(intent);
        }

    }

    class GattCallback extends BluetoothGattCallback {
    	/**
    	 * Dispatches one received value on currentCommand. The blocks are separate ifs, not
    	 * else-ifs, so a single value can pass through several of them; for example, under command
    	 * 32 both the retry counter and the 16-byte 0x41 reply check run on the same notification.
    	 */
    	private void handleCharacteristic(
				BluetoothGattCharacteristic characteristic) {
			byte[] data = characteristic.getValue();

            if (data != null) {
                String hexStr = bytesToHex(data);

				Log.e("test", "!!!!@@@@@@Read:" + hexStr);

                // While an unlock exchange (21 or 22) is pending, each notification counts one
                // retry. Once 20 have been counted, the 21st notification ends the exchange with
                // CMD 42 and code -1 and sets the command to 99, so the 0x42 reply check further
                // down no longer matches.
                if (currentCommand == 21 || currentCommand == 22) {
                    if (readRetryCount < 20) {
                        readRetryCount++;
                    } else {
                        if (timeoutTimer != null) {
                            timeoutTimer.cancel();
                        }
                        timeoutTimer = null;
                        currentCommand = 99;

                        Log.i("dana4", "@@@@@@Read22:" + hexStr);
                        Intent intent = new Intent();
                        intent.setAction("com.brimemex.dc.action.CMD");

                        Bundle send = new Bundle();
                        send.putInt("CMD", 42);
                        send.putInt("code", -1);
                        intent.putExtras(send);
                        intent.setPackage(getPackageName());

                        sendBroadcast(intent);
                    }
                }
                // Same retry limit for the location exchange (31 or 32), except that the failure
                // is reported as CMD 413 with code -1.
                if ((currentCommand == 31 || currentCommand == 32)) {
                    if (readRetryCount < 20) {
                        readRetryCount++;
                    } else {
                        if (timeoutTimer != null) {
                            timeoutTimer.cancel();
                        }
                        timeoutTimer = null;
                        currentCommand = 99;

                        Log.i("dana4", "@@@@@@Read22:" + hexStr);

                        Intent intent = new Intent();
                        intent.setAction("com.brimemex.dc.action.CMD");

                        Bundle send = new Bundle();
                        send.putInt("CMD", 413);
                        send.putInt("code", -1);
                        intent.putExtras(send);
                        intent.setPackage(getPackageName());

                        sendBroadcast(intent);
                    }
                }

                if (currentCommand == 1 || currentCommand == 32) {
                    // Accepts a 16-byte reply whose byte 3 is 0x41. When byte 4 is zero, bytes 8
                    // to 11 are sent as an 8-digit hex keySource; otherwise keySource is the empty
                    // string.
                    if (data.length == 16 && data[3] == 0x41) {
                        if (timeoutTimer != null) {
                            timeoutTimer.cancel();
                        }
                        timeoutTimer = null;
                        currentCommand = 99;

                        Log.i("dana5", "@@@@@@Read1:" + hexStr);

                        if (data[4] == 0) {
                            byte[] keySourceBytes = new byte[4];
                            keySourceBytes[0] = data[8];
                            keySourceBytes[1] = data[9];
                            keySourceBytes[2] = data[10];
                            keySourceBytes[3] = data[11];

                            Intent intent = new Intent();
                            intent.setAction("com.brimemex.dc.action.CMD");

                            Bundle send = new Bundle();
                            send.putInt("CMD", 41);
                            // The MAC extra is the device name with "bike:" removed; e.g.
                            // "bike:AB12" becomes "AB12", and a name that only contains "BIKENO:"
                            // is passed through unchanged.
                            send.putString("MAC", selectedDevice.getName().replace("bike:", ""));
                            send.putString("keySource", bytesToHex(keySourceBytes));

                            intent.putExtras(send);
                            intent.setPackage(getPackageName());

                            sendBroadcast(intent);

                        } else {
                            Intent intent = new Intent();
                            intent.setAction("com.brimemex.dc.action.CMD");

                            Bundle send = new Bundle();
                            send.putInt("CMD", 41);
                            send.putString("MAC", selectedDevice.getName().replace("bike:", ""));
                            send.putString("keySource", "");

                            intent.putExtras(send);
                            intent.setPackage(getPackageName());

                            sendBroadcast(intent);
                        }
                    }
                }

                // Reply to the key packet: six bytes with 0x42 in byte 3. A byte 4 of 0xFF maps to
                // code -1 and any other value to 0, both broadcast as CMD 42.
                if (currentCommand == 22 && data.length == 6 && data[3] == 0x42) {
                    if (timeoutTimer != null) {
                        timeoutTimer.cancel();
                    }
                    timeoutTimer = null;
                    currentCommand = 99;
                    Log.i("dana5", "@@@@@@Read2:" + hexStr);

                    Intent intent = new Intent();
                    intent.setAction("com.brimemex.dc.action.CMD");

                    Bundle send = new Bundle();
                    send.putInt("CMD", 42);
                    if (data[4] == (byte) 0xFF) {
                        send.putInt("code", -1);
                    } else {
                        send.putInt("code", 0);
                    }
                    intent.putExtras(send);
                    intent.setPackage(getPackageName());

                    sendBroadcast(intent);
                }
                // Reply to markUploaded: six bytes with 0x43 in byte 3. It only stops the timeout
                // timer and frees the command slot.
                if (currentCommand == 3 && data.length == 6 && data[3] == 0x43) {
                    if (timeoutTimer != null) {
                        timeoutTimer.cancel();
                    }
                    timeoutTimer = null;
                    currentCommand = 99;
                    Log.i("dana5", "@@@@@@Read3:" + bytesToHex(data));

                    if (data[4] == (byte) 0xFF) {

                    }
                }

                // Status reading (command 6) collects a 75-byte record that can arrive over
                // several notifications. pollCount is raised before the duplicate check, so
                // repeated values also count, and the 31st notification gives up with CMD 462.
                if (currentCommand == 6) {
                    pollCount++;
                    if (pollCount > 30) {
                        currentCommand = 99;
                        receiveBuffer = new byte[0];
                        lastReceived = "";
                        if (timeoutTimer != null) {
                            timeoutTimer.cancel();
                        }
                        timeoutTimer = null;

                        Intent intent = new Intent();
                        intent.setAction("com.brimemex.dc.action.CMD");

                        Bundle send = new Bundle();
                        send.putInt("CMD", 462);
                        intent.putExtras(send);
                        intent.setPackage(getPackageName());

                        sendBroadcast(intent);
                        return;
                    }
                    Log.i("dana5", "@@@@@@Read6:" + hexStr);
                    // Drops a notification whose hex text equals the previous one, e.g. the same
                    // packet reported through both onCharacteristicChanged and
                    // onCharacteristicRead. These early returns skip startTimeoutTimer.
                    if (!lastReceived.equalsIgnoreCase(hexStr)) {
                        lastReceived = hexStr;
                    } else {
                        return;
                    }

                    // A packet longer than 4 bytes starting with 0x67 0x74 and carrying 0x46 in
                    // byte 3 is a record header. A zero in byte 2 ends the exchange with CMD 461;
                    // any other value starts a fresh buffer with this packet, discarding any
                    // earlier partial data.
                    if (data.length > 4 && data[0] == 0x67 && data[1] == 0x74 && data[3] == 0x46) {
                        if (data[2] == 0x00) {
                            currentCommand = 99;
                            receiveBuffer = new byte[0];
                            lastReceived = "";
                            if (timeoutTimer != null) {
                                timeoutTimer.cancel();
                            }
                            timeoutTimer = null;

                            Intent intent = new Intent();
                            intent.setAction("com.brimemex.dc.action.CMD");

                            Bundle send = new Bundle();
                            send.putInt("CMD", 461);
                            intent.putExtras(send);
                            intent.setPackage(getPackageName());

                            sendBroadcast(intent);
                            return;
                        } else {
                            receiveBuffer = new byte[0];
                            receiveBuffer = AppManager.INSTANCE.concatBytes(
                                    receiveBuffer, data);
                            return;
                        }
                    } else {
                        // A packet without the header is appended only if a header has already
                        // started the buffer; stray packets before a header are ignored.
                        if (receiveBuffer == null || receiveBuffer.length == 0) {
                            return;
                        } else {
                            receiveBuffer = AppManager.INSTANCE.concatBytes(receiveBuffer,
                                    data);
                            // The record is processed only once at least 75 bytes are buffered.
                            // Anything beyond 75 is not read, because all offsets below stop at
                            // byte 74.
                            if (receiveBuffer.length < 75) {
                            	return;
                            }
                            if (timeoutTimer != null) {
                                timeoutTimer.cancel();
                            }
                            timeoutTimer = null;
                            currentCommand = 99;

                            lastReceived = "";
                            String recordHex = bytesToHex(receiveBuffer);
                            Log.i("dana5", "@@@@@@Read6:" + recordHex);
                            // The checksum covers bytes 3 to 73 (71 bytes) and must equal byte 74.
                            // On a mismatch CMD 463 is sent and the buffer is left as it is.
                            byte[] checkedBytes = new byte[71];
                            System.arraycopy(receiveBuffer, 3, checkedBytes, 0,
                                    checkedBytes.length);
                            byte checksum = AppManager.INSTANCE.xorChecksum(checkedBytes);

                            if (checksum != receiveBuffer[74]) {
                                Intent intent = new Intent();
    	                        intent.setAction("com.brimemex.dc.action.CMD");

    	                        Bundle send = new Bundle();
    	                        send.putInt("CMD", 463);
    	                        intent.putExtras(send);
    	                        intent.setPackage(getPackageName());
    	                        
    	                        sendBroadcast(intent);
    	                        return;
                            } else {
                                // Each byte is two hex characters, so character ranges map to
                                // bytes as follows: phone is bytes 4 to 9, bikeTradeNo bytes 10 to
                                // 22, transType byte 27, mackey bytes 52 to 67, index byte 68, Cap
                                // bytes 69 to 71 and capLeft bytes 72 to 73.
                                String phone = recordHex.substring(8, 20);

                                String bikeTradeNo = recordHex.substring(20, 46);

                                // little-endian unix timestamp
                                byte[] unixTimestamp = new byte[4];
                                // Bytes 23 to 26 are reversed into big-endian order before
                                // parsing; e.g. 10 32 54 76 becomes "76543210", which parses to
                                // 1985229328 seconds. A value of 0x80000000 or more exceeds the
                                // int range and makes parseInt throw NumberFormatException.
                                unixTimestamp[0] = receiveBuffer[26];
                                unixTimestamp[1] = receiveBuffer[25];
                                unixTimestamp[2] = receiveBuffer[24];
                                unixTimestamp[3] = receiveBuffer[23];

                                int seconds = Integer.parseInt(bytesToHex(unixTimestamp),
                                        16);
                                String timestamp = seconds + "";

								String transType = recordHex.substring(54, 56);
								String mackey = recordHex.substring(104, 136);

								String index = recordHex.substring(136, 138);

								// Cap (3 bytes) and capLeft (2 bytes) are turned from hex into
								// decimal strings; e.g. "0003E8" becomes "1000". capLeft is sent
								// under the key "Vol".
								String Cap = recordHex.substring(138, 144);
								Cap = Integer.parseInt(Cap, 16) + "";

								String capLeft = recordHex.substring(144, 148);
								capLeft = Integer.parseInt(capLeft, 16) + "";
								
								receiveBuffer=new byte[0];
								
								Intent intent = new Intent();
		                        intent.setAction("com.brimemex.dc.action.CMD");

		                        Bundle send = new Bundle();
		                        send.putInt("CMD", 46);
		                        send.putString("phone", phone);
		                        send.putString("bikeTradeNo", bikeTradeNo);
		                        send.putString("timestamp", timestamp);						
		                        send.putString("transType", transType);
		                        send.putString("mackey", mackey);
		                        send.putString("index", index);
		                        send.putString("Cap", Cap);
		                        send.putString("Vol", capLeft);
		                        intent.putExtras(send);
		                        intent.setPackage(getPackageName());

		                        sendBroadcast(intent);
							}
                        }
                    }

                }

            }

            // Every path that reaches this point, including a null value, re-arms the 20 s
            // TimeoutTask, so the timeout measures silence since the last handled notification.
            startTimeoutTimer();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            Log.i("dana7", "!!!!@@@@@@onCharacteristicChanged");
            handleCharacteristic(characteristic);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            Log.i("dana7", "!!!!@@@@@@onCharacteristicRead");
            super.onCharacteristicRead(gatt, characteristic, status);
            handleCharacteristic(characteristic);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            Log.i("dana3", "Write=======::::::" + status);
            Log.i("dana3", "Write=======" + bytesToHex(characteristic.getValue()) + "");
            // Blocks the GATT callback thread for 20 ms before the follow-up write starts.
            SystemClock.sleep(20);
            writeCompleted = true;
            // Chains the second packet of each two-step exchange: after command 21 the key packet
            // follows 200 ms later, and after command 31 the latitude packet is sent immediately.
            if (currentCommand == 21) {

                scheduleWriteDelay();

            } else if (currentCommand == 31) {

                sendLatitudeCommand();

            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            super.onConnectionStateChange(gatt, status, newState);

            Log.i("dana", "BluetoothProfile.STATE_CONNECTED = "
                    + BluetoothProfile.STATE_CONNECTED + "oldstatus = "
                    + status + ", newstate = " + newState);

            // The connected state starts service discovery, and onServicesDiscovered continues the
            // setup. The flags are reset so that a later scan can select a device again; scanning
            // is set only as a flag here, and no scan is started.
            if (BluetoothProfile.STATE_CONNECTED == newState) {
                Log.i("dana", "BLEActivity:" + gatt.getServices().toString());
                gatt.discoverServices();
                connected = true;

                scanResultHandled = false;
                firstScanTime = 0;
                currentCommand = 0;

                scanning = true;

            } else {

                Log.e("dana", "******error:" + newState
                        + "FristConnect:" + firstConnect);

                // The first disconnect after a connection attempt closes this GATT object and
                // reconnects once. Because firstConnect is cleared, a second failure falls through
                // to the CMD 40 path.
                if (newState == BluetoothProfile.STATE_DISCONNECTED && firstConnect) {
                    gatt.disconnect();
                    gatt.close();
                    connected = false;
                    firstConnect = false;
                    Log.i("dana3", "-------connectGatt 3");
                    BluetoothLeService.this.gatt = selectedDevice.connectGatt(BluetoothLeService.this, false,
                            new GattCallback());
                    Log.i("dana3", "-------connectGatt 4");
                } else {
                    // Any other state change resets selection state, broadcasts CMD 40 and
                    // releases this GATT object. The service field gatt still references it
                    // afterwards.
                    scanResultHandled = false;
                    connected = false;

                    scanResultHandled = false;
                    firstScanTime = 0;
                    currentCommand = 0;

                    scanning = true;

                    Intent intent = new Intent();
                    intent.setAction("com.brimemex.dc.action.CMD");

                    Bundle send = new Bundle();
                    send.putInt("CMD", 40);
                    intent.putExtras(send);
                    intent.setPackage(getPackageName());

                    sendBroadcast(intent);

                    gatt.disconnect();
                    gatt.close();

                    connected = false;
                }

            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Log.d("dana", "onServicesDiscovered" + status);
            // On success, stores the services, then takes the first service whose UUID matches,
            // captures its read and write characteristics and stops looking at further services.
            if (status == BluetoothGatt.GATT_SUCCESS) {

                services = gatt.getServices();
                for (int i = 0; i < services.size(); i++) {
                    BluetoothGattService gattService = services.get(i);
                    Log.d("dana3", "ServiceName:" + gattService.getUuid());
                    if ("".toLowerCase().equals(gattService.getUuid()
                            .toString())) {
                        BluetoothLeService.this.gattService = gattService;
                        characteristics = BluetoothLeService.this.gattService
                                .getCharacteristics();
                        for (int j = 0; j < characteristics.size(); j++) {
                            Log.d("dana4",
                                    "------uuid:"
                                            + characteristics.get(j).getUuid()
                                            .toString());
                            if ("".toLowerCase().equals(characteristics.get(j)
                                    .getUuid().toString())) {
                                readCharacteristic = characteristics.get(j);

                            }
                            if ("".toLowerCase().equals(characteristics.get(j)
                                    .getUuid().toString())) {
                                writeCharacteristic = characteristics.get(j);

                                // Notifications are enabled on the write characteristic, so
                                // replies arrive through onCharacteristicChanged. This needs the
                                // client flag and the first descriptor set to
                                // ENABLE_NOTIFICATION_VALUE; get(0) throws if the characteristic
                                // has no descriptors.
                                boolean notificationEnabled = BluetoothLeService.this.gatt.setCharacteristicNotification(
                                        writeCharacteristic, true);
                                BluetoothGattDescriptor descriptor = writeCharacteristic
                                        .getDescriptors().get(0);
                                descriptor
                                        .setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                BluetoothLeService.this.gatt.writeDescriptor(descriptor);
                                Log.i("dana7", "%%%%%%%%%%" + notificationEnabled);

                                // The first command is sent 200 ms later, since a GATT client
                                // handles one operation at a time and writeCharacteristic returns
                                // false while the descriptor write is still pending.
                                scheduleFirstCommand();
                            }
                        }
                        break;
                    }
                }
            } else {
                // A failed discovery only resets selection flags; the connection itself is left
                // open.
                scanResultHandled = false;
                firstScanTime = 0;
                currentCommand = 0;

                scanning = true;
            }
            super.onServicesDiscovered(gatt, status);
        }
    }

    /**
     * 发现设备的callback。搜索到低能耗蓝牙后，将设别MAC地址加入设备列表，并启动定时器。
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        	  Log.e("error", "LESCAN.name = " + device.getName()+" : "+rssi);
            long time = System.currentTimeMillis();
            // Drops nameless devices, names with neither "bike:" nor "BIKENO:", any result while a
            // link is up, and, unless MyApplication.bikeType is 1, signals weaker than -52 dBm;
            // e.g. -60 is dropped and -50 kept.
            if (device.getName() == null
                    || (!(device.getName().contains("bike:") || device
                    .getName().contains("BIKENO:"))) || connected
                    || !(MyApplication.bikeType == 1||rssi >= -52)) {
            	  
                return;
            }

            Log.i("dana", "LESCAN.name = " + device.getName()+"&&"+rssi);

            // When bikeType is 1, the name must also contain MyApplication.bikeCode.
            if (MyApplication.bikeType != 1 ||  device.getName().contains(MyApplication.bikeCode)) {
                handleScanResult(device, time);
            }
        }
    };
    private int readRetryCount = 0;
    private int pollCount = 0;
    private byte[] receiveBuffer;
    private String lastReceived = "";
    private int scanAttempts = 0;

    private void handleScanResult(BluetoothDevice device, long time) {
		Log.e("MyBluetoothUtil","cmd:"+currentCommand);
        // Collects devices only while no command reply is pending (0 or 99), so scan results that
        // arrive during an exchange are ignored.
        if (currentCommand == 0 || currentCommand == 99) {
            boolean findFlag = false;
            // Deduplicates by MAC address, because the same advertiser is reported many times
            // during one scan.
            for (int i = 0; i < foundDevices.size(); i++) {
                if (foundDevices.get(i).getAddress()
                        .equals(device.getAddress())) {
                    findFlag = true;
                    break;
                }
            }
            if (!findFlag) {
                // 将新发现的设备加入到已发现设备列表中
                foundDevices.add(0, device);
                // 添加第一个device时
                if (foundDevices.size() == 1) {
                    startDeviceSelectTimer();
                    if (MyApplication.bikeType != 1) {
                        Intent intent = new Intent();
                        intent.setAction("com.brimemex.dc.action.CMD");

                        Bundle data = new Bundle();
                        data.putInt("CMD", 411);

                        intent.putExtras(data);
                        intent.setPackage(getPackageName());

                        sendBroadcast(intent);
                    }
                }
            }

            // 收到scan的第一个bt
            if (firstScanTime == 0) {
                firstScanTime = time;
            }
        }
    }

    /**
     * Builds the 13-byte key packet: 12 key bytes plus one checksum byte. The checksum is computed
     * over the session data followed by the key bytes, but only the key bytes and the checksum are
     * sent.
     */
    private void sendKeyPacket(byte[] dataEncrypt, String keys) {
        currentCommand = 22;
        byte[] keyData = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

        // stringToBytes(keys) must yield at least 12 bytes, or arraycopy throws
        // IndexOutOfBoundsException; any bytes beyond the 12th are ignored.
        System.arraycopy(AppManager.INSTANCE.stringToBytes(keys), 0,
                keyData, 0, 12);

        byte[] checksumInput = AppManager.INSTANCE.concatBytes(dataEncrypt,
                keyData);
        byte[] xorSum = new byte[]{AppManager.INSTANCE
                .xorChecksum(checksumInput)};
        byte[] finalResult = AppManager.INSTANCE.concatBytes(keyData,
                xorSum);

        readRetryCount = 0;

        Log.i("dana5", "@@@@@@writeIn22:" + bytesToHex(finalResult));
		writeCommand(null, 22, finalResult);
    }

    /**
     * Mode 1 closes and releases the GATT object, while any other mode only disconnects it. Both
     * then clear the selection state and schedule a new LE scan 200 ms later.
     */
    private void resetWithMode(int mode) {
        if (mode == 1) {
            closeBle();
        } else {
            disconnectBle();
        }

        connected = false;

        firstConnect = false;
        firstScanTime = 0;
        currentCommand = 0;

        scanResultHandled = false;
        scanning = true;

        startScanTimer();
    }

    /**
     * Fallback first command with an empty payload, sent when no location fix exists. Its reply is
     * matched by the command-1 branch of handleCharacteristic.
     */
    private void sendIdleCommand() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        timeoutTimer = null;

        writeCommand(null, 1, new byte[]{});
    }

    /**
     * Second location packet, sent from onCharacteristicWrite once command 31 has been written. It
     * needs sessionKey from sendLongitudeCommand and a non-null LocationHelper.lastLocationData.
     */
    private void sendLatitudeCommand() {
        currentCommand = 32;

        byte[] latitudePlain = new byte[9];

        for (int index = 0; index < latitudePlain.length; index++) {
            latitudePlain[index] = 0;
        }

        // Latitude is encoded into at most 9 bytes, and unused positions stay zero. A longer
        // result would make arraycopy throw.
        byte[] latitudeText = AppManager.INSTANCE.doubleToBytes(
        		LocationHelper.lastLocationData.latitude, 9);
        System.arraycopy(latitudeText, 0, latitudePlain, 0,
                latitudeText.length);

        // The checksum covers sessionKey followed by the latitude bytes, but the message sent is
        // only the 9 latitude bytes plus the checksum (10 bytes).
        byte[] checksumInput = AppManager.INSTANCE.concatBytes(sessionKey,
                latitudePlain);

        byte[] latitudeChecksum = new byte[]{AppManager.INSTANCE
                .xorChecksum(checksumInput)};

        byte[] latitudeFinalMessage = AppManager.INSTANCE.concatBytes(latitudePlain,
                latitudeChecksum);

        readRetryCount = 0;
        
        Log.e("getBike2", "@@@@@@writeIn22:" + bytesToHex(latitudeFinalMessage));

        writeCommand(null, 32, latitudeFinalMessage);
    }

    /**
     * Records the time, then resets the link without closing the GATT object and rescans, but only
     * when the adapter exists, is enabled and is in STATE_ON.
     */
    public void resumeCheck() {
        Log.e("MyBluetoothUtil","resumeCheck");
    	 lastWriteTime = System.currentTimeMillis();
    	if(bluetoothAdapter==null)
    	{
    		 Log.e("MyBluetoothUtil", "btAdapter is null");
    	}else
    	{
    		 if(bluetoothAdapter.isEnabled() && bluetoothAdapter.getState()==BluetoothAdapter.STATE_ON)
        	 {
        		 Log.i("dana","_+_+_resumeCheck");
        		 resetWithMode(2);
        	 }
    	}
    }

    /**
     * Records the command, then writes data to the write characteristic when GATT and the
     * characteristic are both known. Otherwise it broadcasts CMD 44, through the given Activity if
     * there is one and through the service if not.
     */
    public boolean writeCommand(Activity context, int command, byte[] data) {

    	// currentCommand is updated even when the write cannot be made, so the reply filter
    	// already expects the new command.
    	currentCommand=command;
        writeCompleted = false;
        boolean started = false;
        Log.i("dana4", "######write:" + command);
        if (gatt != null && writeCharacteristic != null) {
            Log.i("dana4", "#" + writeCharacteristic.setValue(data) + "#####write2::");
            started = gatt.writeCharacteristic(writeCharacteristic);
            Log.i("dana4", "######write3:" + started);
        } 
        else {


            Intent intent = new Intent();
            intent.setAction("com.brimemex.dc.action.CMD");

            Bundle send = new Bundle();
            send.putInt("CMD", 44);
            intent.putExtras(send);
            intent.setPackage(getPackageName());

            if (context != null) {
                context.sendBroadcast(intent);
            } else {
                sendBroadcast(intent);
            }
        }
			
      
        // true when the write was started; onCharacteristicWrite sets writeCompleted later
        return started;
    }

    /**
     * Stops scanning, disconnects and closes GATT, cancels the select, connect and timeout timers,
     * and clears the device list. The GATT reference is set to null, so later writes take the CMD
     * 44 path until a new connection is made.
     */
    public void closeBle() {
    	Log.i("dana2", "#$#$#$#$#$:closeBLE");    	
    	
        if (scanning) {
            scanning = false;
            if (bluetoothAdapter != null)
		    {
		    	Log.i("dana","&&&&&&&&&&& btAdapter.stopLeScan");
            	bluetoothAdapter.stopLeScan(leScanCallback);
            }
        }
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt=null;
        }

        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        timeoutTimer = null;
        if (deviceSelectTimer != null) {
            deviceSelectTimer.cancel();
        }
        deviceSelectTimer = null;

        if (connectTimer != null) {
            connectTimer.cancel();
        }
        connectTimer = null;

        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }

        if (selectedDevice != null) {
            selectedDevice=null;
        }

        if (foundDevices != null) {
            foundDevices.clear();
        }

        currentCommand = 0;
    }
    
    /**
     * Matches closeBle except that the GATT object is only disconnected and kept, not closed or
     * set to null.
     */
    public void disconnectBle() {
    	Log.i("dana2", "#$#$#$#$#$:closeBLE");    	
    	
        if (scanning) {
            scanning = false;
            if (bluetoothAdapter != null)
		    {
		    	Log.i("dana","&&&&&&&&&&& btAdapter.stopLeScan");
            	bluetoothAdapter.stopLeScan(leScanCallback);
            }
        }
        if (gatt != null) {
            gatt.disconnect();
        }

        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        timeoutTimer = null;
        if (deviceSelectTimer != null) {
            deviceSelectTimer.cancel();
        }
        deviceSelectTimer = null;

        if (connectTimer != null) {
            connectTimer.cancel();
        }
        connectTimer = null;

        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }

        if (selectedDevice != null) {
            selectedDevice=null;
        }

        if (foundDevices != null) {
            foundDevices.clear();
        }

        currentCommand = 0;
    }

    /**
     * A periodic timer that cancels itself on its first run, so it acts as a single 200 ms delay.
     * It then requests status when bikeType is 1 and sends the location otherwise.
     */
    public void scheduleFirstCommand() {

        final Timer firstCommandTimer = new Timer();

        firstCommandTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                if (MyApplication.bikeType == 1) {
                    requestStatus();
                } else {
                    sendLocation();
                }
                firstCommandTimer.cancel();
            }
        }, 200, 200);
    }

    /**
     * Replaces any pending timeout task with a new one on the shared scheduler, so only the latest
     * call counts down the 20 s.
     */
    public void startTimeoutTimer() {
        if (timeoutTask != null) {
            timeoutTask.cancel();
        }
        timeoutTask = new TimeoutTask();

        timeoutScheduler.schedule(this.timeoutTask, 20 * 1000);
    }

    /**
     * Runs sendKeyPacket once, 200 ms later, through a self-cancelling timer. A call made while
     * the timer is still pending adds nothing.
     */
    public void scheduleWriteDelay() {
        if (writeDelayTimer == null) {
            writeDelayTimer = new Timer();

            writeDelayTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    if (writeDelayTimer != null) {
                        writeDelayTimer.cancel();
                    }
                    writeDelayTimer = null;

                    sendKeyPacket(pendingData, pendingKeys);
                }
            }, 200, 200);
        }
    }

    /**
     * Sends the location pair when a fix is known, and the empty command 1 when it is not.
     */
    public void sendLocation() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        timeoutTimer = null;
        if (LocationHelper.lastLocationData != null) {
            sendLongitudeCommand();
        } else {
            sendIdleCommand();
        }
    }

    /**
     * First location packet: 0x81 followed by longitude encoded into 10 zero-padded bytes, 11
     * bytes in all. It carries no checksum.
     */
    public void sendLongitudeCommand() {
        currentCommand = 31;

        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        timeoutTimer = null;

        byte[] starter = new byte[]{};
        byte[] sessionSeed = new byte[]{(byte) 0x81};
        byte[] longitudePlain = new byte[10];

        for (int index = 0; index < longitudePlain.length; index++) {
            longitudePlain[index] = 0;
        }

        byte[] longitudeText = AppManager.INSTANCE.doubleToBytes(
                LocationHelper.lastLocationData.longitude, 10);
        System.arraycopy(longitudeText, 0, longitudePlain, 0, longitudeText.length);

        byte[] startingVector = AppManager.INSTANCE.concatBytes(starter, sessionSeed);
        byte[] longitudeMessage = AppManager.INSTANCE.concatBytes(startingVector,
                longitudePlain);

        readRetryCount = 0;

        Log.e("getBike1", "@@@@@@writeIn21:" + bytesToHex(longitudeMessage));

        // Set before the write: its completion sends the latitude command, which reads it.
        sessionKey = AppManager.INSTANCE.concatBytes(sessionSeed,
                longitudePlain);

		writeCommand(null, 31, longitudeMessage);
    }

    /**
     * Resets the multi-packet status reassembly state before asking for a record with command 6.
     */
    public void requestStatus() {
        pollCount = 0;
        receiveBuffer = new byte[0];
        lastReceived = "";
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        timeoutTimer = null;

        writeCommand(null, 6, new byte[]{});
    }

    /**
     * 开启定时器：若只发现一个设备则直接连接，否则停止扫描并发送设备列表供选择。
     */
    public void startDeviceSelectTimer() {
        // After 300 ms, and only once per selection round (scanResultHandled), it acts on the
        // devices found so far. It runs only if at least one scan result set firstScanTime.
        if (deviceSelectTimer == null) {
            deviceSelectTimer = new Timer();
            deviceSelectTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    if (deviceSelectTimer != null) {
                        deviceSelectTimer.cancel();
                    }
                    deviceSelectTimer = null;
                    if (!scanResultHandled) {
                        if (firstScanTime != 0) {
                            connectStartTime = System.currentTimeMillis();
                            scanResultHandled = true;
                            int count = foundDevices.size();
                            // A single candidate is connected to automatically: scanning stops,
                            // the one reconnect is armed, the connection starts 200 ms later and
                            // CMD 412 reports the name.
                            if (count == 1) {
                                /* 扫描结束后，对device进行连接。 */
                                selectedDevice = foundDevices.get(0);

                                if (selectedDevice != null) {
                                    // 不再接收底层的scan信息。并选择device连接。
                                    if (scanning) {
                                        scanning = false;
                                        if (bluetoothAdapter != null)
                                        {
                                            bluetoothAdapter
                                                    .stopLeScan(leScanCallback);
                                        }
                                    }

                                    firstConnect = true;
                                    startConnectTimer();

                                    Intent intent = new Intent();
                                    intent.setAction("com.brimemex.dc.action.CMD");

                                    Bundle data = new Bundle();
                                    data.putInt("CMD", 412);
                                    data.putString("MAC", selectedDevice.getName()
                                            .replace("bike:", ""));

                                    intent.putExtras(data);
                                    intent.setPackage(getPackageName());

                                    sendBroadcast(intent);
                                }

                            } else {
                                // 停止扫描后，显示列表等待用户选择。
                                if (scanning) {
                                    scanning = false;
                                    if (bluetoothAdapter != null)
                                    {
                                        bluetoothAdapter.stopLeScan(leScanCallback);
                                    }
                                }

                                // With several candidates scanning stops and the names go out as
                                // CMD 410. No connection is made until connect(int) is called.
                                String[] listItems = new String[count];
                                for (int i = 0; i < count; i++) {
                                    listItems[i] = foundDevices.get(i).getName();
                                }

                                Intent intent = new Intent();
                                intent.setAction("com.brimemex.dc.action.CMD");

                                Bundle data = new Bundle();
                                data.putInt("CMD", 410);
                                data.putStringArray("list", listItems);

                                intent.putExtras(data);
                                intent.setPackage(getPackageName());

                                sendBroadcast(intent);

                            }
                        }
                    }
                }
            }, 300, 300);
        }
    }

    /**
     * Opens the GATT connection 200 ms later with autoConnect false and a new callback, once per
     * pending timer. If no device is selected by then, nothing happens.
     */
    public void startConnectTimer() {

        if (connectTimer == null) {
            connectTimer = new Timer();
            connectTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    if (connectTimer != null) {
                        connectTimer.cancel();
                    }
                    connectTimer = null;
                    Log.i("dana3", "-------connectGatt 1");
                    if (selectedDevice != null)
                    {
                        gatt = selectedDevice.connectGatt(BluetoothLeService.this, false,
                                new GattCallback());

                    }
                    Log.i("dana3", "-------connectGatt 2");
                }
            }, 200, 200);
        }

    }

    /**
     * Starts the LE scan 200 ms later through a self-cancelling timer. It uses bluetoothAdapter
     * without a null check.
     */
    public void startScanTimer() {
        if (scanTimer == null) {
            scanAttempts = 0;
            scanTimer = new Timer();
            scanTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    if (scanTimer != null) {
                        scanTimer.cancel();
                    }
                    scanTimer = null;
                    Log.i("dana", "&&&&&&&&&&& btAdapter.startLeScan");
                    bluetoothAdapter.startLeScan(leScanCallback);
                }
            }, 200, 300);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The adapter is read once here, and resumeCheck and the scan methods use this cached
        // reference.
        bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();

        firstScanTime = 0;
        foundDevices = new ArrayList<BluetoothDevice>();
    }

    @Override
    public void onDestroy() {
        closeBle(); // scan, GATT connection and timers
        // Cancelled after closeBle, because closeBle only cancels the current task and the
        // scheduler thread would otherwise keep running.
        timeoutScheduler.cancel();
        super.onDestroy();
    }

    /**
     * Binding clients call getService to reach this instance directly, and then call methods such
     * as connect, unlock and markUploaded on it.
     */
    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    /**
     * Connects to that entry of the device list sent with CMD 410.
     */
    public void connect(int index) {
        // index is a position in the newest-first list broadcast with CMD 410. An index outside
        // the list throws IndexOutOfBoundsException.
        selectedDevice = foundDevices.get(index);
        firstConnect = true;
        startConnectTimer();
    }

    /**
     * Command 21 carries the trade id, the server time and the encryption key; the key packet
     * (22) then follows with the rent keys.
     */
    public void unlock(String keys, String tradeId, int encryptionKey, int serverTime) {
        // The payload is the parsed trade id, then serverTime and encryptionKey as 4 bytes each,
        // followed by one checksum byte. The checksum also covers sessionKey, or nothing if no
        // location exchange has run yet.
        pendingKeys = keys;
        pendingData = sessionKey != null ? sessionKey : new byte[0];
        byte[] plain = AppManager.INSTANCE.concatBytes(AppManager.INSTANCE.padAndParseHex(tradeId),
                AppManager.INSTANCE.concatBytes(AppManager.INSTANCE.intToBytes(serverTime, 4),
                        AppManager.INSTANCE.intToBytes(encryptionKey, 4)));
        byte[] sum = new byte[]{AppManager.INSTANCE.xorChecksum(AppManager.INSTANCE.concatBytes(pendingData, plain))};
        readRetryCount = 0;
        writeCommand(null, 21, AppManager.INSTANCE.concatBytes(plain, sum));
    }

    /**
     * Command 3 tells the bike that the server accepted this trade record.
     */
    public void markUploaded(String recordCode) {
        // The record parsed from recordCode is sent with one checksum byte over the record alone;
        // no session data is included.
        byte[] record = AppManager.INSTANCE.parseHexWithSeparators(recordCode);
        byte[] sum = new byte[]{AppManager.INSTANCE.xorChecksum(record)};
        writeCommand(null, 3, AppManager.INSTANCE.concatBytes(record, sum));
    }

    /**
     * Created once per service instance, so every bind returns the same LocalBinder.
     */
    private final IBinder binder=new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
}
