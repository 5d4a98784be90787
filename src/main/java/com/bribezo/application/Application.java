/*
 * Static helpers shared by the whole app: tagged logging to logcat and optionally to a file on
 * external storage, toast messages drawn with a custom layout, date and time formatting, and
 * holders for the current activity, device id and files directory. All state lives in static
 * fields, so setCurrentActivity must run before showMessage or getText can reach resources, and
 * setFilesDir and setDeviceId must run before their getters return anything but null. Every log
 * overload funnels into log(String), which builds a prefix from VERSION and a stack frame, writes
 * to logcat and then hands the same line to saveLog.
 */
package com.bribezo.application;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bribezo.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;

/**
 * Extends Configuration and implements Constants, so the URL settings and the shared keys are
 * usable here without qualification.
 */
public class Application extends Configuration implements Constants {

	/** Nombre de la aplicacion. */
	public final static String	WORK_DIRECTORY						= "SIEMPREATENTO";
	/** Actividad mostrada por pantalla. */
	private static Activity		currentActivity;

	/** Nombre para utilizar en las trazas. */
	public final static String LOG_TAG 	= "SIEMPREATENTO";
	
	/** Intent para ejecutar el servicio de aplicacion. */
	public final static String  CUSTOM_INTENT_APPLICATION_SERVICE = "com.bribezo.intent.SIEMPREATENTOSERVICE";
	
	//Indica si se debe guardar el log en un fichero.
	public static boolean SAVE_LOG    	= false;
	/**
	 * DO_LOG gates every log(String) call, for both logcat and the file; SAVE_LOG only adds the
	 * file copy and has no effect while DO_LOG is false.
	 */
	public static boolean DO_LOG		= true;
	
	/** Toast utilizado para los mensajes Android. */
	protected static Toast toast;

	/** Identificacion del terminal. */
	static String deviceId;

	/**
	 * Inicializa la aplicación. Actualmente no realiza ninguna acción.
	 * 
	 * @param context.
	 */
	public static void initialize(Context context) {
		
	}

	/** Nombre del fichero de configuración. */
	public static final String				APPLICATION_PROPERTIES	= "SIEMPREATENTO.properties";
	
	/**
	 * Printed in brackets at the start of every log line, so until something assigns it the prefix
	 * reads [null].
	 */
	public static String VERSION = null;
	
	/**
	 * Escribe un mensaje en el log.
	 * 
	 * @param msg
	 *            Mensaje.
	 */
	public static void log(final Object msg) {
		// Null objects are dropped; any other object is logged as its toString text.
		if (msg != null) {
			log(msg.toString());
		}
	}

	/**
	 * Escribe un mensaje en el log.
	 * 
	 * @param msg
	 *            Mensaje.
	 */
	public static void log(final String msg) {
		try {
			if (DO_LOG && msg != null) {
				// Frame index 3 is read three times; which method it names depends on how many
				// frames the runtime and these log overloads place above the caller, so wrapping
				// log in another method shifts the reported class, method and line.
				String className = Thread.currentThread().getStackTrace()[3]
						.getClassName();
				// Keeps only the simple class name, e.g. com.bribezo.application.Foo becomes
				// [Foo]; with no dot, lastIndexOf gives -1 and substring starts at 0, keeping the
				// whole name.
				className = "["
						+ className.substring(className.lastIndexOf(".") + 1,
								className.length()) + "]";
				String methodName = "["
						+ Thread.currentThread().getStackTrace()[3]
								.getMethodName() + "]";
				String lineNumber = "["
						+ Thread.currentThread().getStackTrace()[3]
								.getLineNumber() + "]";
				String msgFormat = "["+VERSION+"]" + className + methodName + lineNumber + " " + msg;
				Log.d(LOG_TAG, msgFormat);

				// Guarda en el fichero de logs.
				saveLog(msgFormat);
			}
		} catch (Exception exception) {
			// Any failure while formatting or saving is printed and swallowed, so logging never
			// throws to its caller.
			exception.printStackTrace();
		}
	}
	
	/**
	 * Escribe una excepción en el log.
	 * 
	 * @param exception
	 *            Excepción.
	 */
	public static void log(final Exception exception) {
		// Writes an opening banner, the full trace to logcat at error level, a one-line summary of
		// the top frame and a closing banner; the banners and summary go through log(String), so
		// they also reach the file when it is enabled.
		if (exception != null) {
			log("[ERROR]==============================================");
			Log.e(LOG_TAG, "exception", exception);
			StackTraceElement[] stack = exception.getStackTrace();
			String className = stack[0].getClassName();
			// Braces mark the frame where the exception arose, distinguishing it from the
			// bracketed caller prefix that log(String) adds to the same line.
			className = "{" + className.substring(className.lastIndexOf(".") + 1, className.length()) + "}";
			String methodName = "{" + stack[0].getMethodName() + "}";
			String lineNumber = "{" + stack[0].getLineNumber() + "}";
			String msg = className + methodName + lineNumber + " " + (exception.toString() != null ? exception.toString() : "nullpointer") ;
			
			log("[ERROR]" + msg);
			log("[ERROR]" + "==============================================");
			
		}
	}
   
	/**
	 * Método para guardar el el fichero de trazas.
	 * 
	 * @param pLog
	 *            Datos del log.
	 */
	private static void saveLog(final String pLog) {
		// The file sits at the root of external storage as WORK_DIRECTORY plus .log, not inside
		// the directory returned by getExternalDirectory.
		if ((pLog != null) && SAVE_LOG) {
			File sdCard = Environment.getExternalStorageDirectory(); 
			String logName = sdCard.getAbsolutePath() + "/" + WORK_DIRECTORY + ".log";
			File file = new File(logName);
			
			if (!file.exists()) {
				try {
					// A failed create is ignored; the FileWriter below creates the file or fails
					// on its own, and that failure is swallowed too.
					file.createNewFile();
				} catch (IOException ioException) {
				}
			}
			try {
				// Opened in append mode and closed after each line, so earlier lines are kept and
				// nothing stays buffered between calls.
				BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file, true));

				// Line layout: dd/mm/yyyy date, a space, hh:mm:ss time, a dash, then the formatted
				// message.
				bufferedWriter.append(getCurrentDate() + " "	+ getTime() + " - " + pLog);
				// Nueva LINEA.
				bufferedWriter.newLine();
				// Libera recurso.
				bufferedWriter.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Obtiene la hora actual con el formato: hh:mm:ss
	 * @return Cadena con la hora actual.
	 */
	private static String getTime() {
		final Calendar cal = Calendar.getInstance();
		final int hora = cal.get(Calendar.HOUR_OF_DAY);
		final int minuto = cal.get(Calendar.MINUTE);
		final int segundo = cal.get(Calendar.SECOND);

		// Pads single digits with a zero using 24-hour values: 9, 5 and 3 give 09:05:03.
		return (hora <= 9 ? "0" + hora : hora) + ":"
				+ (minuto <= 9 ? "0" + minuto : minuto) + ":"
				+ (segundo <= 9 ? "0" + segundo : segundo);
	}

	/**
	 * Procedimiento que obtiene la fecha del día para el archivo log.
	 * 
	 * @return Fecha en formato dd/mm/yyyy
	 */
	private static String getCurrentDate() {
		final Calendar calendar = Calendar.getInstance();
		// Calendar.MONTH counts from 0, which getDate corrects by adding one; the format argument
		// must equal the literal getDate checks, or the date part comes back null.
		return getDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), "dd/mm/yyyy");
	}

	/**
	 * Procedimiento que obtiene la fecha en el formato solicitado.
	 * 
	 * @param pYear
	 *            Año.
	 * @param pMonth
	 *            Mes, empezando en 0.
	 * @param pDay
	 *            Día del mes.
	 * @param pDataType
	 *            Formato; solo se admite "dd/mm/yyyy".
	 * @return Fecha en formato dd/mm/yyyy, o null si el formato no se admite.
	 */
	public static String getDate(int pYear, int pMonth, int pDay, String pDataType) {
		String currentDay = "";
		String currentMonth = "";
		String result = null;

		// MES
		if ((pMonth + 1) <= 9) {
			currentMonth = "0" + String.valueOf((pMonth + 1));
		} else {
			currentMonth = String.valueOf((pMonth + 1));
		}

		// DIA
		if (pDay <= 9) {
			currentDay = "0" + String.valueOf(pDay);
		} else {
			currentDay = String.valueOf(pDay);
		}

		// The format is compared as a literal key, not parsed as a pattern; any other string,
		// including the patterns in Constants, leaves result null, and a null pDataType throws.
		// Example: day 7 and month index 10 give 07/11/ followed by the year digits.
		if (pDataType.equals("dd/mm/yyyy")) {
			// Ejemplo: dd/mm/yyyy
			result = currentDay + "/" + currentMonth + "/"
					+ String.valueOf(pYear);

		}
		return result;
	}

	/**
	 * @return se obtiene la actividad mostrada actualmente.
	 */
	public static Activity getCurrentActivity() {
		return currentActivity;
	}

	/**
	 * @param currentActivity
	 *            the actividad a mostrar
	 */
	public static void setCurrentActivity(Activity currentActivity) {
		Application.currentActivity = currentActivity;
	}


	/**
	 * Get base directory.
	 */
	public static File getBaseDirectory() {
		// Returns the platform data directory, not a directory specific to this app.
		return Environment.getDataDirectory();
	}

	/**
	 * @return true if the work directory has been created, false otherwise.
	 */
	public static boolean canCreateWorkDirectory() {
		File baseDirectory = getBaseDirectory();
		boolean ret = true;
		// When the directory already exists, nothing is created and the result is true; otherwise
		// the result is whatever mkdirs reports.
		if (!baseDirectory.exists()) {
			ret = baseDirectory.mkdirs();
		}
		Application.log("Work directory: " + baseDirectory.getAbsolutePath() + ". Can create:"
		      + ret);
		return ret;
	}

	/**
	 * Muestra un mensaje
	 * 
	 * @param resId
	 *            id del mensaje
	 */
	public static void showMessage(int resId) {
		try {
			// Uses the long duration; lookup and display failures are caught both here and inside
			// the private overload.
			showMessage(getText(resId), Toast.LENGTH_LONG);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Muestra un mensaje
	 * 
	 * @param message
	 *            mensaje
	 */
	public static void showMessage(String message) {
		showMessage(message, Toast.LENGTH_LONG);
	}

	/**
	 * Muestra un mensaje corto
	 * 
	 * @param resId
	 *            id del mensaje
	 */
	public static void showMessageShortDuration(int resId) {
		// Has no outer try, relying on the catches inside getText and the private showMessage.
		showMessage(getText(resId), Toast.LENGTH_SHORT);
	}

	/**
	 * Muestra un mensaje
	 * 
	 * @param message
	 *            mensaje
	 * @param duration
	 *            duracion de mostrar el mensaje
	 */
	private static void showMessage(CharSequence message, int duration) {
		try {
			// Needs setCurrentActivity first; with no activity the NullPointerException is caught
			// below and logged instead of showing a toast.
			LayoutInflater inflater = getCurrentActivity().getLayoutInflater();
	
			View layout = inflater.inflate(R.layout.toast_layout,
	
			(ViewGroup) getCurrentActivity().findViewById(R.id.toast_layout_root));
			TextView text = (TextView) layout.findViewById(R.id.toastText);
	
			text.setText(message);
	
			// The new toast replaces the stored one, so hideMessage can cancel only the most
			// recent message.
			toast = new Toast(getCurrentActivity().getApplicationContext());
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.setDuration(duration);
			toast.setView(layout);
			toast.show();
		} catch (RuntimeException re) {
			Application.log(re);
		}
	}

	/**
	 * Esconde el mensaje
	 */
	public static void hideMessage() {
		try {
			// Nothing to cancel before the first showMessage call.
			if (toast != null) {
				toast.cancel();
			}
		} catch (RuntimeException re) {
			Application.log(re);
		}
	}

	/**
	 * Obtiene el texto correspondiente al id
	 * 
	 * @param resId
	 *            id del texto a obtener
	 * @return texto
	 */
	private static CharSequence getText(int resId) {
		// Starts with a generic placeholder containing resId, so the id still appears when no
		// activity is set or the resource lookup fails.
		CharSequence ret = "Mensaje gen\u00c8rico (" + resId + ")";
		try {
			ret = getCurrentActivity().getText(resId);
		} catch (Exception nfe) {
		}
		return ret;
	}

	public static String getDeviceRegisterURL() {
		// Always returns null, so callers must handle a null URL.
		return null;
	}

	/**
	 * Obtiene el directorio de trabajo en el almacenamiento externo,
	 * creándolo si no existe.
	 * 
	 * @return Directorio de trabajo, o null si no se ha podido crear.
	 */
	public static File getExternalDirectory() {
		// Unlike saveLog, this uses a subdirectory named WORK_DIRECTORY under external storage.
		File workDirectory = new File(Environment.getExternalStorageDirectory(),
				WORK_DIRECTORY);

		if (!workDirectory.exists()) {
			// A failed mkdirs turns the result into null, which callers must check; the message
			// goes straight to Log.d, gated by DO_LOG but never copied to the log file.
			boolean isCreated = workDirectory.mkdirs();
			if (!isCreated) {
				if (DO_LOG) {
					Log.d(LOG_TAG, "Can't create work directory.");
				}
				workDirectory = null;
			}
		}
		return workDirectory;
	}

	/**
	 * @param deviceId
	 *            the deviceId to set
	 */
	public static void setDeviceId(String deviceId) {
		// Plain static holder; getDeviceId returns null until this runs.
		Application.deviceId = deviceId;
	}

	/**
	 * @return the deviceId
	 */
	public static String getDeviceId() {
		return deviceId;
	}

	/** Directorio de ficheros de la aplicación. */
	private static File filesDir;
	
	/**
	 * Asigna el directorio de ficheros de la aplicación.
	 * 
	 * @param filesDir
	 *            the directory to set
	 */
	public static void setFilesDir(File filesDir) {
		// Plain static holder; getFilesDir returns null until this runs.
		Application.filesDir = filesDir;
	}

	/**
	 * @return directorio de ficheros de la aplicación
	 */
	public static File getFilesDir() {
		return filesDir;
	}

}
