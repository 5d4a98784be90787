/*
 * Shared constants: alert action names, numeric track types, request parameter keys, date patterns
 * and server error codes. Interface fields are implicitly public, static and final, and
 * Application implements this interface, so the names are usable unqualified there and in its
 * subclasses. Keys and codes are plain strings, so every producer and consumer must use these
 * exact spellings.
 */
package com.bribezo.application;

public interface Constants {

    /**
     * Same text as Application.WORK_DIRECTORY and LOG_TAG but defined separately, so changing one
     * leaves the others as they are.
     */
    final static String   APPLICATION_ID = "SIEMPREATENTO";

	/**
	 * El intent para ejecutar los servicios de la aplicación.
	 */
	final static String CUSTOM_INTENT_SERVICE = "com.bribezo.intent.SERVICE";

	// Tipos de alertas.
    final static String  ACTION_PANIC 				  = "PANIC";
    /**
     * PANIC, HEALTH and FREE_FALL share names with the track types below; POSITION has no
     * like-named type.
     */
    final static String  ACTION_FREE_FALL             = "FREE_FALL";
    final static String  ACTION_HEALTH 		    	  = "HEALTH";
    final static String  ACTION_POSITION  			  = "POSITION";

    /**
     * Boxed Integer values; comparing them with equals rather than == avoids relying on the
     * Integer cache.
     */
    final static Integer TRACK_TYPE_PANIC 			  = 1;
    final static Integer TRACK_TYPE_HEALTH  		  = 2;
    final static Integer TRACK_TYPE_FREE_FALL 		  = 3;
    final static Integer TRACK_TYPE_GENERIC  		  = 4;

    /**
     * The int product 1000*60 gives 60000, which is then widened to long.
     */
    final static long 	 LAST_MESSAGE_TIMESTAMP_GAP   = 1000*60;

	/**
	 * Kept as a string, like the other parameter values.
	 */
	final static String  DEVICE_TYPE                  = "1";

	final static String PARAM_CHILD_FIRST_NAME 			= "childFirstName";
	final static String PARAM_CHILD_LAST_NAME           = "childLastName";
	final static String PARAM_CHILD_ID                  = "childId";
	final static String PARAM_USER_NAME				 	= "userName";
	final static String PARAM_USER_ID                   = "userId";
	final static String PARAM_USER_PASSWORD 			= "userPassword";
	final static String PARAM_USER_PHONE_NUMBER         = "userPhoneNumber";
	/**
	 * Five numbered keys; code that builds these names from an index must stay within 1 to 5.
	 */
	final static String PARAM_PARTNER_PHONE_NUMBER1     = "partnerPhoneNumber1";
	final static String PARAM_PARTNER_PHONE_NUMBER2     = "partnerPhoneNumber2";
	final static String PARAM_PARTNER_PHONE_NUMBER3     = "partnerPhoneNumber3";
	final static String PARAM_PARTNER_PHONE_NUMBER4     = "partnerPhoneNumber4";
	final static String PARAM_PARTNER_PHONE_NUMBER5     = "partnerPhoneNumber5";

	/**
	 * ACCEPT_TC is a value, not a key; PARAM_ACCEPT_TC below is the key name.
	 */
	final static String ACCEPT_TC                   	= "YES";
	final static String PARAM_ACCEPT_TC             	= "acceptTC";
	final static String PARAM_IMEI 						= "imei";
	final static String PARAM_DEVICE_REPORT_PERIOD      = "deviceReportPeriod";
	final static String PARAM_DEVICE_ID					= "deviceId"; // identificador interno
	final static String PARAM_DEVICE_TYPE				= "deviceType";
	final static String PARAM_PROVIDER                  = "provider";
	final static String PARAM_LATITUDE 					= "latitude";
	final static String PARAM_LONGITUDE 				= "longitude";
	final static String PARAM_ACCURACY 					= "accuracy";

	// Tipos formatos datos.
	final static String DATA_TYPE_PATTERN_FECHA_HORA    = "dd/MM/yyyy HH:mm";
	/**
	 * These patterns use MM for month and HH for 24-hour time, where lowercase mm would mean
	 * minutes; they differ from the dd/mm/yyyy text that Application.getDate matches literally and
	 * cannot be passed to it.
	 */
	final static String DATA_TYPE_PATTERN_FECHA         = "dd/MM/yyyy";
	final static String DATA_TYPE_PATTERN_HORA          = "HH:mm";

	final static String PARAM_LAST_MESSAGE_EVENT        = "lastMessageEvent";
	final static String PARAM_LAST_MESSAGE_TIMESTAMP    = "lastMessageTimestamp";
	final static String PARAM_TIMESTAMP 				= "timestamp";
	/**
	 * The track type key is the short word type, not a name built like the other keys.
	 */
	final static String PARAM_TRACK_TYPE 				= "type";

    // Respuestas de errores del servidor
    final static String ERROR_CODE_NONE              = "0";
    /**
     * Error codes are compared as strings, so a response must carry exactly 0, 1000, 1001 or 1002
     * to match, with no numeric parsing.
     */
    final static String ERROR_CODE_ACCESING_DB       = "1001";
    final static String ERROR_CODE_READING_JSON      = "1000";
    final static String ERROR_CODE_IDENTIFIER_NOT_VALID = "1002";

}
