/*
 * Single shared registry of INI definition files, keyed by controller signature. Its first use
 * copies bundled INI files and sample logs out of assets when storage is mounted. loadDefinitions
 * parses every INI file into the map, and getDefinition resolves a signature to a file location,
 * reloading on a miss. downloadDefinition chains DefinitionDownloader, DefinitionDownloadHandler
 * and the caller's callback.
 */
package com.elleren.project;

import com.elleren.definition.ControllerType;
import com.elleren.file_io.FileException;
import com.elleren.file_io.FileManager;
import com.elleren.ini.CommandParser;
import com.elleren.ini.IniFileInfo;
import com.elleren.notification.progress.ProgressReporter;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public enum DefinitionManager {
    INSTANCE;

    private static final String[] ms1Prefixes = {"MSI", "MS1", "MS"};
    private static final String[] ms2Prefixes = {"MSII", "MS2"};
    private static final String[] ms3Prefixes = {"MSIII", "MS3"};
    private final static String TAG = DefinitionManager.class.getName();
	
	private Map<String, IniFileInfo> definitions = new HashMap<String, IniFileInfo>();
	
	DefinitionManager(){
		FileManager fileManager = FileManager.INSTANCE;
		// Extract INI files and sample logs from assets if storage is available
		if(FileManager.isStorageMounted()){
			// A FileException during copying is ignored, and construction carries on.
			try {
				fileManager.copyAssets("ini", FileManager.getIniDir());
				fileManager.copyAssets("sample_logs", FileManager.getLogDir());
			} catch (FileException ignored) {}
		}
	}

    final void loadDefinitions(){
    	synchronized (definitions) {
    		CommandParser parser = new CommandParser();
    		// Load INI files
    		for (String name : FileManager.INSTANCE.listIniFileNames()) {
    			IniFileInfo ini = parser.loadIniFile("ini/" + name);
    			if(ini != null){
    				// Each file is stored under the signature it expects, so a later file with the
    				// same signature replaces an earlier one.
    				definitions.put(ini.getExpectedSignature(), ini);
    			}
    		}
		}
    }

    public final String getDefinition(final String signature){
    	IniFileInfo definition = definitions.get(signature);
    	if(definition == null){
    		// Not known yet, so reload the definitions on demand
    		loadDefinitions();
    		definition = definitions.get(signature);
    	}
    	if(definition != null){
    		return definition.getLocation();
    	}
    	return null;
    }
    
    public final void downloadDefinition(final String signature, final ProgressReporter reporter,
    		final DefinitionCallback callback){
      	new DefinitionDownloader(reporter, new DefinitionDownloadHandler(this, callback, reporter, 
    			signature)).download(signature);
    }
    
    public static ControllerType detectFirmwareType(final String signature){
    	if (signature != null) {
            // Uppercasing with a fixed English locale turns "i" into "I" whatever the device
            // locale, so "msii" still matches "MSII".
            String uppersig = signature.toUpperCase(Locale.ENGLISH);
            // Longer prefixes are checked first, since "MSIII" also starts with "MSII", "MSI" and
            // "MS"; checking MS1 first would classify every signature as MS1. Any other text
            // starting with "MS" ends up MS1, and null or other text gives UNKNOWN.
            for(String prefix:ms3Prefixes){
                if (uppersig.startsWith(prefix)){
                    return ControllerType.MS3;
                }
            }
            for(String prefix:ms2Prefixes){
                if (uppersig.startsWith(prefix)){
                    return ControllerType.MS2;
                }
            }
            for(String prefix:ms1Prefixes){
                if (uppersig.startsWith(prefix)){
                    return ControllerType.MS1;
                }
            }
        }
    	return ControllerType.UNKNOWN;
    }
}
