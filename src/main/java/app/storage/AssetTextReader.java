/*
 * Reads text from the store's bundled assets, either a whole plain asset or one named entry inside
 * a zip asset. Any IOException is wrapped in a StoreException, and the stream is closed on every
 * path.
 */
package app.storage;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.error.StoreException;

public class AssetTextReader {

	private final SaveStore store;
	
	public AssetTextReader(final SaveStore store) {
		this.store = store;
	}
	
	public String readZipEntry(final String zipName, final String entryName) throws StoreException {
		ZipEntry entry;
		ZipInputStream zin = null;

		try {
			zin = new ZipInputStream(store.getAssets().open(zipName));
			entry = zin.getNextEntry();
			
			// Entries are scanned in stream order and the first exact name match is returned; if
			// none matches the loop ends and the method returns null.
			while (entry != null) {
				if (entry.getName().equals(entryName)) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					byte buffer[] = new byte[1024];
					int count;

					while ((count = zin.read(buffer, 0, 1024)) != -1) {
						baos.write(buffer, 0, count);
					}
					
					baos.flush();
					
					final byte[] bytes = baos.toByteArray();
					
					// Decodes the bytes with the platform default charset.
					return (new String(bytes));
				} else {
					entry = zin.getNextEntry();
				}
			}
		} catch (final IOException ioe) {
			throw new StoreException(ioe);
		} finally {
			if (zin != null) {
				try { zin.close(); } catch (final IOException ioe) {}
			}
		}
		
		return null;
	}
	
	public String readAsset(final String fileName) throws StoreException {
		String file = "";
		BufferedReader reader = null;
		StringBuilder sb;
		
		try {
			reader = new BufferedReader(new InputStreamReader(store.getAssets().open(fileName)));
			String line = reader.readLine();
			
			sb = new StringBuilder();
			
			while (line != null) {
				// Every line, the last included, gets a newline, so an empty asset gives an empty
				// string and other line endings become \n.
				sb.append(line + "\n");
				line = reader.readLine();
			}
			
			file = sb.toString();
		} catch (final IOException ioe) {
			throw new StoreException(ioe);
		} finally {
			if (reader != null) {
				try { reader.close(); } catch (final IOException ioe) {}
			}
		}
		
		return file;
	}
}
