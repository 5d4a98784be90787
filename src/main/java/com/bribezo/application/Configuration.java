/*
 * Holds server and background timing settings as mutable static fields and builds the API endpoint
 * URLs from them. load reads a properties file, creating it empty if missing, and passes the
 * result to populate; update does the same from an in-memory map; save writes the current
 * SERVER_URL back. populate recognises only the SERVER_URL key, so every other setting keeps its
 * coded value and is never persisted. I/O failures are logged through Application.log and reported
 * as a false return.
 */
package com.bribezo.application;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Map;
import java.util.Properties;

/**
 * Manage configuration to work.
 */
public class Configuration {
	/**
	 * Time for the service perform a call.
	 */
	public static int BACKGROUND_SERVICE_INTERVAL		= 3*60*1000; // 3 min 
	/**
	 * 30*1000*1*2 evaluates to 60000, one third of the interval above.
	 */
	public static int BACKGROUND_SERVICE_FIRST_PERFORM	= 30*1000*1*2;  // 1 min

	public static String SERVER_URL_PROTOCOL 			= "https";
	public static String SERVER_URL_NAME 				= "server.example";
	public static String SERVER_API_URL   				= "/api";
	/**
	 * Built once at class initialisation; assigning the protocol or name later does not change
	 * SERVER_URL, which only populate replaces.
	 */
	public static String SERVER_URL					 	= SERVER_URL_PROTOCOL + "://" + SERVER_URL_NAME;

	public static String DEVICE_REPORT_PERIOD 			= "30000";

    /**
     * Every endpoint is SERVER_URL, then SERVER_API_URL, then a fixed path, so a new SERVER_URL
     * from populate changes all of them at once.
     */
    public static String getApiURL() {
        return SERVER_URL + SERVER_API_URL;
    }

    public static String getChildLoginURL() {
        return getApiURL() + "/child/login";
    }

    public static String getTrackCreateURL() {
        return getApiURL() + "/track/create";
    }

    public static String getTrackAlertURL() {
        return getApiURL() + "/track/alert";
    }

    /**
	 * Carga la configuración.
	 * 
	 * @param pPropertyFile
	 *            Nombre del fichero.
	 * @return boolean La validez de la carga.
	 */
	public static boolean load(final String pPropertyFile) {
		boolean ret = false;
		try {
			File fileProperties = getPropertyFile(pPropertyFile);
			Properties properties = new Properties();
			// A newly created empty file loads no keys, so populate keeps the defaults and load
			// still returns true.
			try (FileInputStream input = new FileInputStream(fileProperties)) {
				properties.load(input);
			}
			populate(properties);

			ret = true;
		} catch (IOException exception) {
			Application.log(exception);
		}
		return ret;
	}

	/**
	 * @param pPropertyFile
	 *            Nombre del fichero.
	 * @return File Fichero de configuración.
	 * @throws IOException
	 *             Error de entrada/salida.
	 */
	private static File getPropertyFile(final String pPropertyFile)
			throws IOException {
		File fileProperties = new File(pPropertyFile);
		if (!fileProperties.exists()) {
			// The createNewFile result is not checked; if the file still does not exist, opening
			// the stream throws and the caller returns false.
			fileProperties.createNewFile();
		}
		return fileProperties;
	}

	/**
	 * @param pProperties
	 *            Properties.
	 */
	public static void populate(final Properties pProperties) {
		for (Object key : pProperties.keySet()) {
			// Only SERVER_URL is applied; every other key is ignored, including protocol and name.
			if (key.toString().equals("SERVER_URL")) {
				SERVER_URL = pProperties.getProperty("SERVER_URL");
			}
		}
	}

	/**
	 * Actualiza la configuración.
	 * 
	 * @param pData
	 *            mapa de propiedades.
	 */
	public static void update(final Map<Object, Object> pData) {
		final Properties properties = new Properties();
		// Properties is a Hashtable, so a null key or value in pData throws NullPointerException
		// here.
		properties.putAll(pData);
		populate(properties);
	}

	/**
	 * Guarda la configuración.
	 * 
	 * @param pPropertyFile
	 *            Nombre del fichero.
	 * @return boolean La validez del guardado.
	 */
	public static boolean save(final String pPropertyFile) {
		boolean ret = false;
		try {
			File fileProperties = getPropertyFile(pPropertyFile);
			Properties properties = new Properties();
			properties.setProperty("SERVER_URL", SERVER_URL);
			try (FileOutputStream output = new FileOutputStream(fileProperties)) {
				// store overwrites the file with only SERVER_URL and a header comment holding the
				// current time, dropping any other keys the file held.
				properties.store(output, new Date().toString());
			}
			ret = true;
		} catch (IOException exception) {
			Application.log(exception);
		}
		return ret;
	}

}
