package com.lannotia.core.strings;

import com.lannotia.core.logger.ApLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.HashMap;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Holds the current locale's strings keyed by (moduleId << 32) + stringId, loaded from a
 * serialized dat file or parsed from strings XML.
 */
public class StringsManager {
	
	protected static long AP_MODULE_ROOT = 32768;
	
	protected static long RC_MODULE_ROOT = 32769;
	
	protected static long FM_MODULE_ROOT = 32774;
	
	protected static long CLI_MODULE_ROOT = 32775;
	
	protected static long GENIE_MODULE_ROOT = 32777;
	
	/**
	 * List of string keys and their string values in current locale
	 */
	private static HashMap<Long,String> strings =  null;
	
	/**
	 * Object stream that only deserializes HashMap instances
	 */
	public static class SafeObjectInputStream extends ObjectInputStream{

		public SafeObjectInputStream(InputStream in) throws IOException {
			super(in);
		}

		protected SafeObjectInputStream() throws IOException, SecurityException {
			super();
		}
		
		@Override
		protected Class<?> resolveClass(ObjectStreamClass desc)
				throws IOException, ClassNotFoundException {
			// Only the classes of a HashMap<Long,String> are resolved (its Long keys name Long and
			// Number); any other name throws ClassNotFoundException, which aborts readObject.
			if(desc.getName().equalsIgnoreCase(HashMap.class.getName())
					|| desc.getName().equals(Long.class.getName()) || desc.getName().equals(Number.class.getName())){
				return super.resolveClass(desc);
			}else{
				throw new ClassNotFoundException("Unsupported Class: "+desc.getName());
			}
		}
		
	}
	
	/**
	 * Function to load the strings dat file based on current device language
	 * @param filePath destination directory path for strings dat file
	 * @return true if strings load successfully, otherwise false
	 */
	public static boolean loadStrings(String filePath){
		long tm = System.currentTimeMillis();
		
		// Only the language code is used, e.g. "fr" gives strings-fr.dat; if that file is missing,
		// strings-en-us.dat is read instead.
		File file = new File(filePath,"strings-"+Locale.getDefault().getLanguage()+ ".dat");
		if(!file.exists())
			file = new File(filePath,"strings-en-us.dat");
		
		try {
			FileInputStream fis = new FileInputStream(file);
			try {
				SafeObjectInputStream ois = new SafeObjectInputStream(fis);
				// Replaces the whole map; on an exception the previous map stays in place and false is
				// returned.
				strings = (HashMap<Long,String>) ois.readObject();
				ois.close();
			} finally {
				fis.close();
			}
		} catch (Exception e) {
			ApLog.printStackTrace(e);
			return false;
		}
		ApLog.i("Time taken for "+ filePath  +" is "+(System.currentTimeMillis()-tm));
		// A file that deserializes to an empty map still counts as a failed load.
		if(strings == null||strings.size()<=0)
			return false;
		return true;
	}
	
	/**
	 * Function to Store parsed strings.xml file into serialized dat file
	 * @param filePath to store dat file
	 * @param source of strings.xml file
	 */
	public static void savePolicies(String filePath, InputSource source){
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			dbFactory.setNamespaceAware(true);
			// Features must be set before newDocumentBuilder, because the builder takes its
			// settings from the factory when it is created.
			disableExternalEntities(dbFactory);
			DocumentBuilder builder = dbFactory.newDocumentBuilder();
			Document doc = builder.parse(source);
			NodeList nodes = doc.getElementsByTagName("user-interface-policy");
			
			//Iterate all user-interface-policy tags
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				ApLog.i(String.format("Tag: %s, Parent-Tag: %s",
						node.getNodeName(), node.getParentNode().getNodeName()));
				
				// Read strings only for policies carrying a locale
				if (node.hasAttributes() && node.getAttributes().getNamedItem("locale")!=null){					
					// The locale attribute becomes part of the file name, so a value that leads
					// outside filePath (such as one containing "../") is skipped below.
					File localeFile = new File(filePath, "strings-"+node.getAttributes().getNamedItem("locale").getNodeValue()+ ".dat");
					if(!isInDirectory(filePath, localeFile)){
						ApLog.i("Ignoring locale outside strings directory: "+node.getAttributes().getNamedItem("locale").getNodeValue());
						continue;
					}

					//Keep old strings and delete the old file if it already exists
					HashMap<Long,String> old = null;
					if(localeFile.exists()){
						try {
							FileInputStream fis = new FileInputStream(localeFile.getAbsolutePath());
							try {
								ObjectInputStream ois = new ObjectInputStream(fis);
								old = (HashMap<Long,String>) ois.readObject();
								ois.close();
							} finally {
								fis.close();
							}
						} catch (Exception e) {
							ApLog.printStackTrace(e);
						}
						localeFile.delete();
					}
					//Create new strings dat file
					localeFile.createNewFile();
					HashMap<Long,String> localeStrings;
					if(old!=null)
						localeStrings = old;
					else
						localeStrings = new HashMap<Long,String>();
					
					if(readStrings(node, localeStrings)){
						FileOutputStream fos = new FileOutputStream(localeFile);
						try {
							ObjectOutputStream oos = new ObjectOutputStream(fos);
							oos.writeObject(localeStrings);
							oos.close();
						} finally {
							fos.close();
						}
					}
				}
			}
		} catch (Exception e) {
			ApLog.printStackTrace(e);
		}
	}
	
	/**
	 * Function to Read Strings from policy-block tag of strings.xml file and store it into string list
	 * @param node of strings.xml file
	 * @param localeStrings list of strings for all modules for specific language
	 * @return true, if strings read successfully otherwise false
	 */
	private static boolean readStrings(Node node, HashMap<Long,String> localeStrings){
		if(localeStrings == null)
			return false;
		
		// getElementsByTagName matches policy-block elements at any depth under this node, not
		// only direct children.
		NodeList stringNodeList = ((Element)node).getElementsByTagName("policy-block");
		for (int k = 0; k < stringNodeList.getLength(); k++) {
			Node stringNode = stringNodeList.item(k);
			long moduleId = 0L;
			if (stringNode.hasAttributes() && stringNode.getAttributes().getNamedItem("module-id")!=null){
				try{
					// Integer.decode accepts decimal or hex such as "0x8001". An unparsable value
					// leaves moduleId at 0, so the block is skipped.
					moduleId = Integer.decode(stringNode.getAttributes().getNamedItem("module-id").getNodeValue());										
				}catch(Exception e){
					ApLog.printStackTrace(e);
				}
				
				if(moduleId <= 0)
					continue;
				
				NodeList strList = ((Element)stringNode).getElementsByTagName("string");
				for (int l = 0; l < strList.getLength(); l++) {
					Node strNode = strList.item(l);
					int strId = 0;
					if (strNode.hasAttributes() && strNode.getAttributes().getNamedItem("id")!=null){
						try{
							strId = Integer.decode(strNode.getAttributes().getNamedItem("id").getNodeValue());										
						}catch(Exception e){
							ApLog.printStackTrace(e);
						}
						
						if(strId > 0)
							//Add string into list
							localeStrings.put((moduleId << 32) + strId, strNode.getTextContent());
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * Function to load default locale strings in string list 
	 * @param inputStream of strings xml file
	 */
	public static void loadDefault(InputStream inputStream){
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			dbFactory.setNamespaceAware(true);
			disableExternalEntities(dbFactory);
			DocumentBuilder builder = dbFactory.newDocumentBuilder();
			Document doc = builder.parse(inputStream);
			NodeList nodes = doc.getElementsByTagName("user-interface-policy");
			
			String locale = Locale.getDefault().getLanguage();
			Node defaultNode = null;
			//Iterate all user-interface-policy tags and pick the device language, else en-us
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				ApLog.i(String.format("Tag: %s, Parent-Tag: %s",
						node.getNodeName(), node.getParentNode().getNodeName()));
				
				if (node.hasAttributes() && node.getAttributes().getNamedItem("locale")!=null){
					String localeName = node.getAttributes().getNamedItem("locale").getNodeValue();
					if(localeName.equalsIgnoreCase("en-us") || localeName.equalsIgnoreCase(locale)){
						defaultNode = node;
					}
					if(localeName.equalsIgnoreCase(locale))
						break;
				}
			}
			
			// Strings are merged into any map already loaded, not swapped in.
			if(strings == null)
				strings = new HashMap<Long,String>();
			
			if(defaultNode==null && nodes.item(0)!=null)
				defaultNode = nodes.item(0);
			
			if(defaultNode !=null)
				readStrings(defaultNode, strings);
		} catch (Exception e) {
			ApLog.printStackTrace(e);
		}
	}
	
	private static boolean isInDirectory(String filePath, File file) throws IOException{
		// Canonical paths resolve ".." and links. The file must sit directly in filePath, not in a
		// subdirectory.
		File baseDir = new File(filePath, "strings-en-us.dat").getCanonicalFile().getParentFile();
		File parent = file.getCanonicalFile().getParentFile();
		return baseDir != null && baseDir.equals(parent);
	}
	
	private static void disableExternalEntities(DocumentBuilderFactory dbFactory){
		try {
			// A parser that rejects these features is used as is.
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// Parser does not support these features
		}
	}
	
	/**
	 * Function to search for particular string in string list using string-id
	 * @param strId - string identifier
	 * @return strings, if found else empty string
	 */
	protected static String getString(long strId){
		// An unknown id, or no loaded strings, yields "" rather than null.
		if(strings!=null && strings.size()>0 && strings.get(strId)!=null)
			return strings.get(strId);
		else
			return "";
	}
	
	public static String getLocale(){
		// ISO3 codes as country_language, e.g. Locale.US gives "USA_eng".
		return Locale.getDefault()!=null?String.format("%s_%s",Locale.getDefault().getISO3Country(),Locale.getDefault().getISO3Language()):"";
	}
}
