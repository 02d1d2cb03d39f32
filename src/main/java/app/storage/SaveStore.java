/*
 * Keeps the app's save files in one directory, reads and writes them as text, and checks and opens
 * bundled assets. initFiles must run before any load or save so the File fields are set, and
 * setAssets must run before assetExists or getAssets is used. Difficulty 1 maps to the easy file,
 * 2 to medium and any other value to hard. Most read and write failures are logged and swallowed
 * rather than thrown.
 */
package app.storage;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;

import app.game.Settings;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import app.util.Logger;
import app.xml.XmlParser;

public class SaveStore {

	private File         logFile;
	private File         settingsFile;
	private File         easyFile;
	private File         mediumFile;
	private File         hardFile;
	private final Logger logger;
	private  AssetManager assets;

	public SaveStore(final Logger logger) {
		this.logger = logger;
	}


	/**
	 * Returns the root element of the file's XML, or null when the file is empty or missing (both
	 * report length 0) or reading or parsing fails.
	 */
	private Element parseXmlFile(final File file) {
		Document document = null;
		String strline2 = "";
		FileReader fileReader = null;
		Element element = null;
		BufferedReader bufferedReader = null;
		
		if (file.length() == 0) return null;
		
		try {
			
			StringBuilder sb = new StringBuilder();
						
			try {
				fileReader = new FileReader(file);
				bufferedReader = new BufferedReader(fileReader);
						
				strline2 = bufferedReader.readLine();

				while (strline2 != null) {
					// Lines are joined with no separator, so text broken across lines runs
					// together before parsing.
					sb.append(strline2);
					strline2 = bufferedReader.readLine();
				}
				
				bufferedReader.close();

				document = XmlParser.parse(sb.toString());
				element = document.getDocumentElement();
				
			} catch (final Exception e) {
				logger.logMessage("Failed to load file");
				logger.logException(e);
				e.printStackTrace();
			}
		} finally {
			
			if (bufferedReader != null) {
				try { bufferedReader.close(); } catch (IOException e) { }
			}
			
		}

		return element;
	}
	
	/**
	 * Opens and closes the asset only to test that it can be opened; an IOException means false.
	 */
	public boolean assetExists(final String file) {
		boolean exists = false;
		InputStream is = null;
		
		try {
			is = this.assets.open(file);
			exists = true;
			
		} catch (IOException e) {
			exists = false;
		} finally {
			if (is != null) {
				try { is.close(); } catch (IOException ioe) {}
			}
		}
		
		return exists;
	}

	public String readFile(final File file) {
		String strline = "";
		String text = "";
		
		// A missing file also has length 0, so it returns an empty string without trying to open
		// it.
		if (file.length() == 0) return text;
		
		StringBuilder sb = new StringBuilder();
		BufferedReader bufferedReader = null;
				
		try {
			
			try {
				bufferedReader = new BufferedReader(new FileReader(file));
				strline = bufferedReader.readLine();
				
				while (strline != null) {
					// Each line gets a trailing newline, even the last.
					sb.append(strline + "\n");
					strline = bufferedReader.readLine();
				}
				
				bufferedReader.close();

			} catch (final Exception e) {
				logger.logMessage("Failed to load file");
				logger.logException(e);
				e.printStackTrace();
			}
		} finally {
			if (bufferedReader != null) {
				try { bufferedReader.close(); } catch (IOException e) { }
			}
		}

		// Whatever was read before a failure is still returned
		text = sb.toString();
		
		return text;
	}
		
	public String loadDifficulty(final int difficulty) {
		File file;
		String text = "";
		
		switch (difficulty) {
		case 1:
			file     = easyFile;
			
			// A difficulty with no save file yet loads as an empty string.
			if (file.exists()) {
				text = readFile(file);
			}
			
			break;
		case 2:
			file     = mediumFile;
			
			if (file.exists()) {
				text = readFile(file);
			}
			
			break;
		default:
			file     = hardFile;
			
			if (file.exists()) {
				text = readFile(file);
			}
		}
		
		return text;
	}
	
	public void saveSettings(final Settings settings) {
		String xml;
		FileWriter writerSettings;

		xml = settings.toXml();
		writerSettings = null;
		
		
		try {
			// Parses the XML first so malformed output throws before the FileWriter opens and
			// truncates the existing settings file.
			XmlParser.parse(xml);

			writerSettings = new FileWriter(settingsFile);
		
			BufferedWriter r = new BufferedWriter(writerSettings);
		
			r.write(xml);
			r.flush();
			r.close();
		
		} catch (final Exception e) {
			logger.logException(e);
		} finally {
			if (writerSettings != null) {
				try { writerSettings.close(); } catch (final IOException ioe) {}
			}
		}

	}
	
	
	public void saveDifficulty(final String file, final int difficulty) {
		File saveFile;
		FileWriter fWriter = null;
		
		switch(difficulty) {
		case 1:
			saveFile = easyFile;
			break;
		case 2:
			saveFile = mediumFile;
			break;
		default:
			saveFile = hardFile;
			break;
		}
		
		try {
			
			// Overwrites the whole file with the given text; the file parameter holds the content,
			// not a file name.
			fWriter = new FileWriter(saveFile);
			BufferedWriter r = new BufferedWriter(fWriter);
			r.write(file);
			r.flush();
			r.close();
			
		} catch (final Exception e) {
			logger.logException(e);
		} finally {
			if (fWriter != null) {
				try { fWriter.close(); } catch (final IOException ioe) {}
			}
		}
	}
	
	public void initFiles(final File filesDirectory) {
		PrintWriter pWriter;

		logFile   = new File(filesDirectory, "log.txt");
		settingsFile = new File(filesDirectory, "settings.xml");
		easyFile     = new File(filesDirectory, "easy.dat");
		mediumFile   = new File(filesDirectory, "medium.dat");
		hardFile     = new File(filesDirectory, "hard.dat");
		
		// Truncate the log once it grows past 1 MB
		if (logFile.length() > 1048576L) {
			pWriter = null;
			
			try {
				// Opening a PrintWriter on the file already empties it; the print adds nothing.
				pWriter = new PrintWriter(logFile);
				pWriter.print("");
				
			} catch (final Exception e) {
				e.printStackTrace();
			} finally {
				if (pWriter != null) {
					try { pWriter.close(); } catch (final Exception e) {}
				}
			}
		}
	}

	public AssetManager getAssets() {
		return assets;
	}
	
	public Element loadSettings() {
		// Null when settings are absent, empty or unparsable, so callers must handle that case.
		return this.parseXmlFile(settingsFile);
	}
	
	public void setAssets(AssetManager assets) {
		this.assets = assets;
	}
}
