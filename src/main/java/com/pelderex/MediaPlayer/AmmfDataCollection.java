/*
 * Collects app and device details into one JSON tree, keyed by numeric item ids, and sends it out.
 * The root holds an "appinfo" object and a "deviceinfo" object. SetItems picks a section from the
 * id's range. The section setter maps the id to a key, gets or creates any nested object or array
 * with GetObjItem or GetArrayItem, and AddItemToObject writes the value. Post serializes the whole
 * tree, writes a copy to external storage, then hands the same text to PostUtils.Post; it clears
 * nothing, so a later Post sends everything set so far.
 */
package com.pelderex.MediaPlayer;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AmmfDataCollection {
	/**
	 * Root of the tree that Post serializes; it holds the two section objects under "appinfo" and
	 * "deviceinfo".
	 */
	private JSONObject m_jsonRoot = null;
	
	/**
	 * JSON key names. Some are reused at different depths, for example "model" both directly under
	 * deviceinfo and inside processor.
	 */
	private final static String DC_ITEM_DEVICEINFO = "deviceinfo";
    private final static String DC_ITEM_DEVICEINFO_UDID = "udid";
    private final static String DC_ITEM_DEVICEINFO_MODEL = "model";
    private final static String DC_ITEM_DEVICEINFO_PROCESSOR = "processor";
    private final static String DC_ITEM_DEVICEINFO_PROCESSOR_ARCHITECTURE = "architecture";
    private final static String DC_ITEM_DEVICEINFO_PROCESSOR_FEATURES = "features";
    private final static String DC_ITEM_DEVICEINFO_PROCESSOR_CORES = "cores";
    private final static String DC_ITEM_DEVICEINFO_PROCESSOR_EXTRAINFO = "extrainfo";
    private final static String DC_ITEM_DEVICEINFO_PROCESSOR_VENDOR = "vendor";
    private final static String DC_ITEM_DEVICEINFO_PROCESSOR_MODEL = "model";

    private final static String DC_ITEM_DEVICEINFO_OS = "OS";
    private final static String DC_ITEM_DEVICEINFO_OS_TYPE = "type";
    private final static String DC_ITEM_DEVICEINFO_OS_VERSION = "version";
    private final static String DC_ITEM_DEVICEINFO_OS_EXTRAFEATURE = "extraFeature";
    private final static String DC_ITEM_DEVICEINFO_RESOLUTION  = "resolution";
    private final static String DC_ITEM_DEVICEINFO_RESOLUTION_WIDTH = "width";
    private final static String DC_ITEM_DEVICEINFO_RESOLUTION_HEIGHT = "height";

	private final static String DC_ITEM_APPINFO = "appinfo";
    private final static String DC_ITEM_APPINFO_APPNAME = "appname";
    private final static String DC_ITEM_APPINFO_APPVERSION = "appver";
    private final static String DC_ITEM_APPINFO_SDKINFO = "sdkinfo";
    private final static String DC_ITEM_APPINFO_SDKINFO_LICENSE = "licenseeId";
    private final static String DC_ITEM_APPINFO_SDKINFO_MODULES = "modules";
    private final static String DC_ITEM_APPINFO_SDKINFO_MODULES_PLATFORM = "platform";
    private final static String DC_ITEM_APPINFO_SDKINFO_MODULES_PLAYER = "player";
    private final static String DC_ITEM_APPINFO_SDKINFO_MODULES_COMMON = "common";
    private final static String DC_ITEM_APPINFO_SDKINFO_MODULES_MPPLAT = "mpplat";
    private final static String DC_ITEM_APPINFO_SDKINFO_MODULES_PARSER = "sourceparser";

    /**
     * These are the same instances stored in m_jsonRoot, so values put into them show up in the
     * root's output without being put again.
     */
    private JSONObject mDeviceInfoJsonObject = null;
    private JSONObject  mAppInfoJsonObject = null;

    /**
     * Type codes for AddItemToObject. Every call here passes DC_STRING, so all stored values end
     * up as JSON strings.
     */
    public final static int DC_NULL = 0;
    public final static int DC_INT = 1;
    public final static int DC_LONG =2;
    public final static int DC_FLOAT = 3;
    public final static int DC_DOUBLE = 4;
    public final static int DC_STRING = 5;
    public final static int DC_BOOL = 6;

    /**
     * Each item id is a section base plus a small offset. SetItems relies on every id staying
     * strictly between its own base and the next base.
     */
    public final static int DC_ID_DEVICEINFO_BASE = 0x1000;
	public final static int DC_ID_DEVICEINFO_UDID = DC_ID_DEVICEINFO_BASE + 0x01;
	public final static int DC_ID_DEVICEINFO_MODEL = DC_ID_DEVICEINFO_BASE + 0x02;
	public final static int DC_ID_DEVICEINFO_PROCESSOR_ARCHITECTIRE = DC_ID_DEVICEINFO_BASE + 0x03;
	public final static int DC_ID_DEVICEINFO_PROCESSOR_FEATURES = DC_ID_DEVICEINFO_BASE + 0x04;
	public final static int DC_ID_DEVICEINFO_PROCESSOR_CORES = DC_ID_DEVICEINFO_BASE + 0x05;
	public final static int DC_ID_DEVICEINFO_PROCESSOR_EXTRAINFO = DC_ID_DEVICEINFO_BASE + 0x06;
	public final static int DC_ID_DEVICEINFO_PROCESSOR_VENDOR = DC_ID_DEVICEINFO_BASE + 0x07;
	public final static int DC_ID_DEVICEINFO_PROCESSOR_CHIPMODEL = DC_ID_DEVICEINFO_BASE + 0x08;
	public final static int DC_ID_DEVICEINFO_OS_TYPE = DC_ID_DEVICEINFO_BASE + 0x09;
	public final static int DC_ID_DEVICEINFO_OS_VERSION = DC_ID_DEVICEINFO_BASE + 0x0A;
	public final static int DC_ID_DEVICEINFO_OS_EXTRAFEATURE = DC_ID_DEVICEINFO_BASE + 0x0B;
	public final static int DC_ID_DEVICEINFO_RESOLUTION_WIDTH = DC_ID_DEVICEINFO_BASE + 0x0C;
	public final static int DC_ID_DEVICEINFO_RESOLUTION_HEIGHT = DC_ID_DEVICEINFO_BASE + 0x0D;

	
	
	public final static int DC_ID_APPINFO_BASE = 0x2000;
	public final static int DC_ID_APPINFO_APPNAME = DC_ID_APPINFO_BASE + 0x01;
	public final static int DC_ID_APPINFO_APPVERSION = DC_ID_APPINFO_BASE + 0x02;
	public final static int DC_ID_APPINFO_SDK_LICENSEID = DC_ID_APPINFO_BASE + 0x03;
	public final static int DC_ID_APPINFO_SDK_LIBS_PLATFORM = DC_ID_APPINFO_BASE + 0x04;
	public final static int DC_ID_APPINFO_SDK_LIBS_PLAYER = DC_ID_APPINFO_BASE + 0x05;
	public final static int DC_ID_APPINFO_SDK_LIBS_COMMON = DC_ID_APPINFO_BASE + 0x06;
	public final static int DC_ID_APPINFO_SDK_LIBS_ASME = DC_ID_APPINFO_BASE + 0x07;
	public final static int DC_ID_APPINFO_SDK_LIBS_MPPLAT = DC_ID_APPINFO_BASE + 0x08;
	public final static int DC_ID_APPINFO_SDK_LIBS_PARSER = DC_ID_APPINFO_BASE + 0x09;
	
	/**
	 * Ids from this base upward fall outside both ranges that SetItems checks, so SetItems returns
	 * 0 for them and changes nothing.
	 */
	public final static int DC_ID_PLAYRECORDS_BASE = 0x3000;
	public final static int DC_ID_PLAYRECORD_NETINFOR_TYPE = DC_ID_PLAYRECORDS_BASE + 0x05;
	
	/**
	 * Starts with both sections present but empty, so a Post before any SetItems call still sends
	 * an empty appinfo and an empty deviceinfo object.
	 */
	public AmmfDataCollection() throws JSONException{
		m_jsonRoot = new JSONObject();

		mAppInfoJsonObject = new JSONObject();
		if(mAppInfoJsonObject != null)
		    m_jsonRoot.put(DC_ITEM_APPINFO, mAppInfoJsonObject);

        mDeviceInfoJsonObject = new JSONObject();
        if(mDeviceInfoJsonObject != null)
            m_jsonRoot.put(DC_ITEM_DEVICEINFO, mDeviceInfoJsonObject);

	}
	
	/**
	 * Returns what the section setter returns: 0 on success or for an id with no case, and -1 if a
	 * nested object could not be got. Exceptions from the setters reach the caller unchanged.
	 */
	public int SetItems(int Id, Object value) throws JSONException{
		if(m_jsonRoot == null){
			m_jsonRoot = new JSONObject();
		}
		
		int ret = 0;
		
		// The bounds are exclusive. 0x1003 goes to SetDeviceInfo and 0x2001 to SetAppInfo, while
		// 0x1000, 0x2000 and 0x3005 match neither branch and leave ret at 0.
		if(Id > DC_ID_DEVICEINFO_BASE && Id < DC_ID_APPINFO_BASE){
            ret = SetDeviceInfo(Id, value);
        }
		else if(Id > DC_ID_APPINFO_BASE && Id < DC_ID_PLAYRECORDS_BASE){
			ret = SetAppInfo(Id, value);
		}
		
		return ret;
	}
	
	/**
	 * Returns 0 when PostUtils.Post returns without throwing and -1 when it throws. The file copy
	 * is best effort: its failures are only logged and never change the result.
	 */
	public int Post(){
		if(m_jsonRoot == null){
			return -1;
		}
		
		// The tree is serialized once, so the file and the post carry identical text.
		String json = m_jsonRoot.toString();
		WriteToFile(json);
		try {
			PostUtils.Post(json);
		} catch (Exception e) {
			e.printStackTrace();
            return -1;
		}
		
		return 0;
	}
	
	/**
	 * Udid and model sit directly on deviceinfo. Every other id goes into a processor, OS or
	 * resolution child object, which is made on first use. An id with no case returns 0.
	 */
	private int SetDeviceInfo(int Id, Object value) throws JSONException {
        // Re-creates and re-attaches the section if the field is null, so the field and the root
        // keep pointing at the same object.
        if(mDeviceInfoJsonObject == null){
            mDeviceInfoJsonObject = new JSONObject();
            if(mDeviceInfoJsonObject != null)
                m_jsonRoot.put(DC_ITEM_DEVICEINFO, mDeviceInfoJsonObject);
        }

		int ret = 0;
		
		JSONObject tempJsonObject = null;
		
		switch (Id) {
		case DC_ID_DEVICEINFO_UDID:
			ret = AddItemToObject(mDeviceInfoJsonObject, DC_ITEM_DEVICEINFO_UDID, DC_STRING, value);
			break;
		case DC_ID_DEVICEINFO_MODEL:
			ret = AddItemToObject(mDeviceInfoJsonObject, DC_ITEM_DEVICEINFO_MODEL, DC_STRING, value);
			break;
		// For example, SetItems(0x1003, "arm64") creates deviceinfo.processor if it is absent and
		// sets its architecture to "arm64"; a second call with another value replaces it.
		case DC_ID_DEVICEINFO_PROCESSOR_ARCHITECTIRE:
			tempJsonObject = GetObjItem(mDeviceInfoJsonObject, DC_ITEM_DEVICEINFO_PROCESSOR);

			// GetObjItem returns null only for a null parent, which the block at the top of this
			// method rules out, so this -1 path depends on that guard.
			if(tempJsonObject == null){
				ret = -1;
				break;
			}

			ret = AddItemToObject(tempJsonObject, DC_ITEM_DEVICEINFO_PROCESSOR_ARCHITECTURE, DC_STRING, value);
			break;
		case DC_ID_DEVICEINFO_PROCESSOR_FEATURES:
			tempJsonObject = GetObjItem(mDeviceInfoJsonObject, DC_ITEM_DEVICEINFO_PROCESSOR);
			if(tempJsonObject == null){
				ret = -1;
				break;
			}
			ret = AddItemToObject(tempJsonObject, DC_ITEM_DEVICEINFO_PROCESSOR_FEATURES, DC_STRING, value );
			break;
		case DC_ID_DEVICEINFO_PROCESSOR_CORES:
			tempJsonObject = GetObjItem(mDeviceInfoJsonObject, DC_ITEM_DEVICEINFO_PROCESSOR);
			if(tempJsonObject == null){
				ret = -1;
				break;
			}
			// Core count is stored as a string too, whatever type value has.
			ret = AddItemToObject(tempJsonObject, DC_ITEM_DEVICEINFO_PROCESSOR_CORES, DC_STRING, value);
			break;
		case DC_ID_DEVICEINFO_PROCESSOR_EXTRAINFO:
			tempJsonObject = GetObjItem(mDeviceInfoJsonObject, DC_ITEM_DEVICEINFO_PROCESSOR);
			if(tempJsonObject == null){
				ret = -1;
				break;
			}
			ret = AddItemToObject(tempJsonObject, DC_ITEM_DEVICEINFO_PROCESSOR_EXTRAINFO, DC_STRING, value);
			break;
		case DC_ID_DEVICEINFO_PROCESSOR_VENDOR:
			tempJsonObject = GetObjItem(mDeviceInfoJsonObject, DC_ITEM_DEVICEINFO_PROCESSOR);
			if(tempJsonObject == null){
				ret = -1;
				break;
			}
			ret = AddItemToObject(tempJsonObject, DC_ITEM_DEVICEINFO_PROCESSOR_VENDOR, DC_STRING, value);
			break;
		case DC_ID_DEVICEINFO_PROCESSOR_CHIPMODEL:
			tempJsonObject = GetObjItem(mDeviceInfoJsonObject, DC_ITEM_DEVICEINFO_PROCESSOR);
			if(tempJsonObject == null){
				ret = -1;
				break;
			}
			ret = AddItemToObject(tempJsonObject, DC_ITEM_DEVICEINFO_PROCESSOR_MODEL, DC_STRING, value);
			break;
		// The OS child sits under the key "OS", the only uppercase key in the tree, so anything
		// reading the output must match that case.
		case DC_ID_DEVICEINFO_OS_TYPE:
			tempJsonObject = GetObjItem(mDeviceInfoJsonObject, DC_ITEM_DEVICEINFO_OS);
			if(tempJsonObject == null){
				ret = -1;
				break;
			}
			ret = AddItemToObject(tempJsonObject, DC_ITEM_DEVICEINFO_OS_TYPE, DC_STRING, value);
			break;
		case DC_ID_DEVICEINFO_OS_VERSION:
			tempJsonObject = GetObjItem(mDeviceInfoJsonObject, DC_ITEM_DEVICEINFO_OS);
			if(tempJsonObject == null){
				ret = -1;
				break;
			}
			ret = AddItemToObject(tempJsonObject, DC_ITEM_DEVICEINFO_OS_VERSION, DC_STRING, value);
			break;
		case DC_ID_DEVICEINFO_OS_EXTRAFEATURE:
			tempJsonObject = GetObjItem(mDeviceInfoJsonObject, DC_ITEM_DEVICEINFO_OS);
			if(tempJsonObject == null){
				ret = -1;
				break;
			}
			ret = AddItemToObject(tempJsonObject, DC_ITEM_DEVICEINFO_OS_EXTRAFEATURE, DC_STRING, value);
			break;
		// Width and height share one resolution object. Passing 1280 and 720 gives
		// "resolution":{"width":"1280","height":"720"}, with both numbers stored as strings.
		case DC_ID_DEVICEINFO_RESOLUTION_WIDTH:
			tempJsonObject = GetObjItem(mDeviceInfoJsonObject, DC_ITEM_DEVICEINFO_RESOLUTION);
			if(tempJsonObject == null){
				ret = -1;
				break;
			}
			ret = AddItemToObject(tempJsonObject, DC_ITEM_DEVICEINFO_RESOLUTION_WIDTH, DC_STRING, value);
			break;
		case DC_ID_DEVICEINFO_RESOLUTION_HEIGHT:
			tempJsonObject = GetObjItem(mDeviceInfoJsonObject, DC_ITEM_DEVICEINFO_RESOLUTION);
			if(tempJsonObject == null){
				ret = -1;
				break;
			}
			ret = AddItemToObject(tempJsonObject, DC_ITEM_DEVICEINFO_RESOLUTION_HEIGHT, DC_STRING, value);
			break;
		default:
			break;
		}
		
		return ret;
	}
	
	/**
	 * Name and version sit directly on appinfo. The license id goes into an sdkinfo child object,
	 * and each library id appends a module entry to the modules array inside sdkinfo.
	 */
	private int SetAppInfo(int Id, Object value) throws JSONException {

        if(mAppInfoJsonObject == null){
            mAppInfoJsonObject = new JSONObject();
            if(mAppInfoJsonObject != null)
                m_jsonRoot.put(DC_ITEM_APPINFO, mAppInfoJsonObject);
        }

		int ret = 0;
		JSONObject tempJsonObject = null;
		JSONArray tempJsonArray = null;
		
		switch (Id) {
		case DC_ID_APPINFO_APPNAME:
			ret = AddItemToObject(mAppInfoJsonObject, DC_ITEM_APPINFO_APPNAME, DC_STRING, value);
			break;
        case DC_ID_APPINFO_APPVERSION:
            ret = AddItemToObject(mAppInfoJsonObject, DC_ITEM_APPINFO_APPVERSION, DC_STRING, value);
            break;
		// SetItems(0x2003, id) stores the id's text as appinfo.sdkinfo.licenseeId and replaces any
		// earlier value.
		case DC_ID_APPINFO_SDK_LICENSEID:
			tempJsonObject = GetObjItem(mAppInfoJsonObject, DC_ITEM_APPINFO_SDKINFO);
			if(tempJsonObject == null){
				ret = -1;
				break;
			}
			
			ret = AddItemToObject(tempJsonObject, DC_ITEM_APPINFO_SDKINFO_LICENSE, DC_STRING, value);
			break;
		case DC_ID_APPINFO_SDK_LIBS_PLATFORM:
			tempJsonObject = GetObjItem(mAppInfoJsonObject, DC_ITEM_APPINFO_SDKINFO);
			if(tempJsonObject == null){
				ret = -1;
				break;
			}
			
			tempJsonArray = GetArrayItem(tempJsonObject, DC_ITEM_APPINFO_SDKINFO_MODULES);
			if(tempJsonArray == null){
				ret = -1;
				break;
			}
			
			// The variable is declared in this case and only assigned in the later ones, because
			// all cases share one switch scope. Moving or removing this case means declaring it
			// somewhere else.
			JSONObject moduleobject = new JSONObject();
			// The version comes from value.toString(), so value must be non-null. The name is fixed
			// for each case.
			moduleobject.put("version", value.toString());
			moduleobject.put("name", DC_ITEM_APPINFO_SDKINFO_MODULES_PLATFORM);
			// Appends rather than replaces, so setting the same library id twice leaves two
			// entries. For example, SetItems(0x2005, "2.1") adds
			// {"version":"2.1","name":"player"}.
			tempJsonArray.put(moduleobject);
			break;
		case DC_ID_APPINFO_SDK_LIBS_PLAYER:
			tempJsonObject = GetObjItem(mAppInfoJsonObject, DC_ITEM_APPINFO_SDKINFO);
			if(tempJsonObject == null){
				ret = -1;
				break;
			}
			
			tempJsonArray = GetArrayItem(tempJsonObject, DC_ITEM_APPINFO_SDKINFO_MODULES);
			if(tempJsonArray == null){
				ret = -1;
				break;
			}
			
			moduleobject = new JSONObject();
			moduleobject.put("version", value.toString());
			moduleobject.put("name", DC_ITEM_APPINFO_SDKINFO_MODULES_PLAYER);
			tempJsonArray.put(moduleobject);
			break;
		case DC_ID_APPINFO_SDK_LIBS_COMMON:
			tempJsonObject = GetObjItem(mAppInfoJsonObject, DC_ITEM_APPINFO_SDKINFO);
			if(tempJsonObject == null){
				ret = -1;
				break;
			}
			
			tempJsonArray = GetArrayItem(tempJsonObject, DC_ITEM_APPINFO_SDKINFO_MODULES);
			if(tempJsonArray == null){
				ret = -1;
				break;
			}
			
			moduleobject = new JSONObject();
			moduleobject.put("version", value.toString());
			moduleobject.put("name", DC_ITEM_APPINFO_SDKINFO_MODULES_COMMON);
			tempJsonArray.put(moduleobject);
			break;
		case DC_ID_APPINFO_SDK_LIBS_MPPLAT:
			tempJsonObject = GetObjItem(mAppInfoJsonObject, DC_ITEM_APPINFO_SDKINFO);
			if(tempJsonObject == null){
				ret = -1;
				break;
			}
			
			tempJsonArray = GetArrayItem(tempJsonObject, DC_ITEM_APPINFO_SDKINFO_MODULES);
			if(tempJsonArray == null){
				ret = -1;
				break;
			}
			
			moduleobject = new JSONObject();
			moduleobject.put("version", value.toString());
			moduleobject.put("name", DC_ITEM_APPINFO_SDKINFO_MODULES_MPPLAT);
			tempJsonArray.put(moduleobject);
			break;
		case DC_ID_APPINFO_SDK_LIBS_PARSER:
			tempJsonObject = GetObjItem(mAppInfoJsonObject, DC_ITEM_APPINFO_SDKINFO);
			if(tempJsonObject == null){
				ret = -1;
				break;
			}
			
			tempJsonArray = GetArrayItem(tempJsonObject, DC_ITEM_APPINFO_SDKINFO_MODULES);
			if(tempJsonArray == null){
				ret = -1;
				break;
			}
			
			moduleobject = new JSONObject();
			moduleobject.put("version", value.toString());
			moduleobject.put("name", DC_ITEM_APPINFO_SDKINFO_MODULES_PARSER);
			tempJsonArray.put(moduleobject);
			break;
		// Ids in the app range with no case, such as 0x200A, change nothing and return 0.
		default:
			break;
		}
		
		return ret;
	}
	
	/**
	 * Writes value under key through its string form and replaces any earlier value for that
	 * key. value must be non-null. For numeric types its text must parse, or parseInt and the
	 * like throw NumberFormatException. Boolean.parseBoolean never throws; any text other than
	 * "true", in any case, gives false. Returns -1 only when parent is null.
	 */
	private int AddItemToObject(JSONObject parent, String key, int type, Object value) throws JSONException{
		if(parent == null)
			return -1;
		
		// The numeric and boolean cases first turn value into text and then parse it, so an
		// Integer 5 and a String "5" both store the int 5.
		switch (type) {
		case DC_INT:
			parent.put(key, Integer.parseInt(value.toString()));
			break;
		case DC_LONG:
			parent.put(key, Long.parseLong(value.toString()));
			break;
		case DC_FLOAT:
		case DC_DOUBLE:
			// Float and double share one branch, so a float is stored as a double parsed from its
			// text; for example, 1.5f becomes 1.5.
			parent.put(key, Double.parseDouble(value.toString()));
			break;
		case DC_STRING:
			parent.put(key, value.toString());
			break;
		case DC_BOOL:
			parent.put(key, Boolean.parseBoolean(value.toString()));
			break;
		default:
			// An unknown type code stores the four-letter string "null", not JSON null, and still
			// returns 0.
			parent.put(key, "null");
			break;
		}
		
		return 0;
	}
	
	/**
	 * Returns the child object under key. On first use it creates an empty one and attaches it, so
	 * nested sections such as processor or OS appear only once a value is set in them. If key
	 * already holds a non-object value, getJSONObject throws JSONException. Returns null only when
	 * parent is null.
	 */
	private JSONObject GetObjItem(JSONObject parent, String key) throws JSONException{
		JSONObject tempObj = null;
		
		if(parent == null)
			return tempObj;
		
		if(parent.has(key)){
			tempObj = parent.getJSONObject(key);
		}
		else{
			tempObj = new JSONObject();
			parent.put(key, tempObj);
		}
		
		return tempObj;
	}
	
	/**
	 * Follows the same get-or-create pattern as GetObjItem, but for an array. An existing array is
	 * returned for appending, a non-array value under key makes getJSONArray throw JSONException,
	 * and a null parent gives null.
	 */
	private JSONArray GetArrayItem(JSONObject parent, String key) throws JSONException{
		JSONArray tempArray = null;
		
		if(parent == null)
			return tempArray;
		
		if(parent.has(key)){
			tempArray = parent.getJSONArray(key);
		}
		else{
			tempArray = new JSONArray();
			parent.put(key, tempArray);
		}
		
		return tempArray;
	}
	
	/**
	 * Replaces jsontext.txt at the root of external storage with the given text, written as bytes
	 * in the platform default charset. Errors are logged and printed, never thrown, so the caller
	 * carries on.
	 */
	private void WriteToFile(String json){
		
		if(json.length() == 0)
			return;
		
		String filename;
		filename = Environment.getExternalStorageDirectory().getPath() + "/jsontext.txt";
		File file = new File(filename);
		// Each call starts from a fresh file, so only the latest text remains.
		if(file.exists())
			file.delete();
		
		try {
			// A failure here is only logged; the FileOutputStream below still tries to open the
			// path.
			file.createNewFile();
		} catch (IOException e2) {
			Log.d("ammfDatacollection", e2.getMessage());
			e2.printStackTrace();
		}
		
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(json.getBytes());
			out.flush();
			// The stream is closed here on success and again in finally. The finally block also
			// covers a write that throws before reaching this line, and closing a FileOutputStream
			// twice has no effect.
			out.close();
		} catch (FileNotFoundException e1) {
			Log.d("ammfDatacollection", e1.getMessage());
			e1.printStackTrace();
		}
		catch (IOException e2) {
			Log.d("ammfDatacollection", e2.getMessage());
			e2.printStackTrace();
		}
		finally {
			if(out != null){
				try {
					out.close();
				} catch (IOException e3) {
					e3.printStackTrace();
				}
			}
		}
	}
	
}
