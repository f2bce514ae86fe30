/*
 * Converts Command and FileItem objects to and from JSON text with org.json, and maps file names
 * to format enums. The single-object methods swallow errors: parseDevice returns a partly filled
 * Command and parseTransfer returns null. The list methods let exceptions propagate, so one bad
 * entry fails the whole call. Each writer and its reader must use the same key names.
 */
package braromex.gpaddyshare.util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import braromex.gpaddyshare.category.AudioFormat;
import braromex.gpaddyshare.category.DocumentFormat;
import braromex.gpaddyshare.category.ImageFormat;
import braromex.gpaddyshare.category.VideoFormat;
import braromex.gpaddyshare.file.FileItem;
import braromex.gpaddyshare.model.Command;

public class JsonMapper {
    /**
     * Fields are set in the order phoneName, ip, command, and the first failure stops the rest. A
     * missing key, or a non-string value that fails the String cast, leaves the later fields
     * unset, and a Command is still returned.
     */
    public static Command parseDevice(String jsonData) {
        Command mDevice = new Command();
        try{
            JSONObject jsonResponse = new JSONObject(jsonData);
            mDevice.setPhoneName(((String) jsonResponse.get("phoneName")));
            mDevice.setIp(((String) jsonResponse.get("ip")));
            mDevice.setCommand(((String) jsonResponse.get("command")));
        }catch(Exception e){
        }
        return mDevice;
    }
    /**
     * The "phoneName" key carries getPhoneName(), the same pairing that parseDevice and parseDevices
     * read back.
     */
    public static String deviceToJson(Command mDevice) {
        // org.json drops a key whose put value is null, so a Command with a null field serialises
        // without that key, and parseDevice then stops at it.
        JSONObject jsonResponse = new JSONObject();
        try{
            jsonResponse.put("command", mDevice.getCommand());
            jsonResponse.put("phoneName", mDevice.getPhoneName());
            jsonResponse.put("ip", mDevice.getIp());
        }catch (Exception e){
        }

        return jsonResponse.toString();
    }
    /**
     * Each object goes at the same index it had in the input list, with the same three keys that
     * parseDevices reads.
     */
    public static String devicesToJson(List<Command> mDevices)throws JSONException {
        JSONArray jsonResponse = new JSONArray();
        for (int i = 0; i < mDevices.size(); i++) {
            Command mDevice = mDevices.get(i);
            JSONObject jsonObject= null;
            try {
                jsonObject = new JSONObject();
                jsonObject.put("phoneName", mDevice.getPhoneName());
                jsonObject.put("ip", mDevice.getIp());
                jsonObject.put("command", mDevice.getCommand());
            } catch (JSONException e) {
                e.printStackTrace();
                jsonObject = null;
            }
            if(jsonObject!=null){
                jsonResponse.put(i,jsonObject);
            }
        }
        return jsonResponse.toString();
    }
    /**
     * The JSON keys and FileItem getters do not line up by name; "remain" holds getRemainingBytes() and
     * "total_size" holds getTotalBytes(). parseTransfer and parseTransfers read them back through the
     * same pairing, so change both sides together.
     */
    public static String transfersToJson(List<FileItem> mTransfers)throws JSONException {
        JSONArray jsonResponse = new JSONArray();
        for (int i = 0; i < mTransfers.size(); i++) {
            FileItem mTransfer = mTransfers.get(i);
            JSONObject jsonObject= null;
            try {
                jsonObject = new JSONObject();
                jsonObject.put("file_name", mTransfer.getTitle());
                jsonObject.put("status", mTransfer.getStatus());
                jsonObject.put("remain", mTransfer.getRemainingBytes());
                jsonObject.put("total_size", mTransfer.getTotalBytes());
                jsonObject.put("path", mTransfer.getPath());
                jsonObject.put("phone", mTransfer.getPhoneName());
                jsonObject.put("isreceiver",mTransfer.isReceiver());
                // The "index" key carries the start time, and both parsers read it back with
                // setStartTime.
                jsonObject.put("index",mTransfer.getStartTime());
            } catch (JSONException e) {
                e.printStackTrace();
                jsonObject = null;
            }
            if(jsonObject!=null){
                jsonResponse.put(i,jsonObject);
            }
        }
        return jsonResponse.toString();
    }
    /**
     * Every element must be a JSON object with string values for "ip", "phoneName" and "command".
     * Otherwise a JSONException or ClassCastException escapes, and no partial list is returned.
     */
    public static List<Command> parseDevices(String jsonData)throws JSONException {
        List<Command> files = new ArrayList<>();
        JSONArray jArray = new JSONArray(jsonData);
        for (int i = 0; i < jArray.length(); i++) {
            JSONObject jsonResponse = (JSONObject) jArray.get(i);
            Command device = new Command();
            device.setIp(((String)jsonResponse.get("ip")));
            device.setPhoneName(((String) jsonResponse.get("phoneName")));
            device.setCommand(((String) jsonResponse.get("command")));
            files.add(device);
        }
        return files;
    }
    /**
     * Returns null on any failure, so callers must check for it. getInt, getLong and getBoolean
     * accept numeric or boolean strings as well as native values, while "file_name" must be a real
     * string because of the cast.
     */
    public static FileItem parseTransfer(String jsonData) {
        FileItem mTransfer=new FileItem();
        try{
            JSONObject jsonResponse = new JSONObject(jsonData);
            mTransfer.setTitle(((String) jsonResponse.get("file_name")));
            mTransfer.setStatus(jsonResponse.getInt("status"));
            mTransfer.setRemainingBytes(jsonResponse.getLong("remain"));
            mTransfer.setTotalBytes(jsonResponse.getLong("total_size"));
            mTransfer.setPath(jsonResponse.getString("path"));
            mTransfer.setPhoneName(jsonResponse.getString("phone"));
            mTransfer.setReceiver(jsonResponse.getBoolean("isreceiver"));
            mTransfer.setStartTime(jsonResponse.getLong("index"));

        }catch(Exception e){
            mTransfer=null;
        }
        return mTransfer;

    }
    /**
     * Same keys and conversions as parseTransfer, but any bad element throws out of the whole call
     * instead of producing null.
     */
    public static List<FileItem> parseTransfers(String jsonData)throws JSONException {
        List<FileItem> files = new ArrayList<>();
        JSONArray jArray = new JSONArray(jsonData);
        for (int i = 0; i < jArray.length(); i++) {
            JSONObject jsonResponse = (JSONObject) jArray.get(i);
            FileItem fileTransfer = new FileItem();
            fileTransfer.setTitle(((String) jsonResponse.get("file_name")));
            fileTransfer.setStatus(jsonResponse.getInt("status"));
            fileTransfer.setRemainingBytes(jsonResponse.getLong("remain"));
            fileTransfer.setTotalBytes(jsonResponse.getLong("total_size"));
            fileTransfer.setPath(jsonResponse.getString("path"));
            fileTransfer.setPhoneName(jsonResponse.getString("phone"));
            fileTransfer.setReceiver(jsonResponse.getBoolean("isreceiver"));
            fileTransfer.setStartTime(jsonResponse.getLong("index"));
            files.add(fileTransfer);
        }
        return files;
    }
    /**
     * NONE is the result when DocumentFormat.fromFileName throws. The audio, video and image
     * helpers below follow the same pattern with their own enums.
     */
    public static DocumentFormat parseDocumentFormat(String fileName) {
        DocumentFormat kind= DocumentFormat.NONE;
        try {
            kind= DocumentFormat.fromFileName(fileName);
        }catch (Exception e){

        }
        return kind;
    }
    public static AudioFormat parseAudioFormat(String fileName) {
        AudioFormat kind=AudioFormat.NONE;
        try {
            kind= AudioFormat.fromFileName(fileName);
        }catch (Exception e){

        }
        return kind;
    }
    public static VideoFormat parseVideoFormat(String fileName) {
        VideoFormat kind=VideoFormat.NONE;
        try {
            kind= VideoFormat.fromFileName(fileName);
        }catch (Exception e){

        }
        return kind;
    }
    public static ImageFormat parseImageFormat(String fileName) {
        ImageFormat kind=ImageFormat.NONE;
        try {
            kind= ImageFormat.fromFileName(fileName);
        }catch (Exception e){

        }
        return kind;
    }
}
