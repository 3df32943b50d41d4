/*
 * Reads and writes semicolon-separated layer list files and XML documents, and scans directories.
 * addMap appends one line to the main layers file named by Settings, first creating that file and
 * its parent directories if they are absent. loadMaps parses such a file into Layer objects.
 * loadMainLayers and loadSecondaryLayers wrap loadMaps and record in static flags whether anything
 * was found. loadDoc and saveDoc parse and write DOM documents, and setNameTag chains the two; the
 * remaining helpers walk directories to collect files, sum sizes or pick a file by extension.
 */
package DorraTro.tools;

import TormeTra.Settings;

import DorraTro.map.Layer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Scanner;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Logic for File actions (R/W)
 */
public class FileTools {
	/**
	 * Set only by loadMainLayers: true when the main file yielded at least one layer, false when
	 * it is missing, empty or has no valid lines.
	 */
	public static boolean LAYERS_LOADED = false;
	/**
	 * Set only by loadSecondaryLayers, with the same rule as LAYERS_LOADED.
	 */
	public static boolean S_LAYERS_LOADED = false;

	/**
	 * adds map file to multi layer txt.
	 * 
	 * @param name name of layer
	 * @param link link to layer
	 * @param type type of link
	 */
	public static void addMap(String name, String link, String type) {
		// Any IOException, including the one thrown when directories cannot be created, is printed
		// and swallowed, so the caller cannot tell whether the line was written.
		try {
			if (!new File(Settings.getInstance().getLayersLocation().getAbsolutePath()).exists()) {
				File parentDir = new File(Settings.getInstance().getLayersLocation().getAbsolutePath())
						.getParentFile();
				// The file is created when there is no parent, the parent already exists, or
				// mkdirs succeeds; otherwise the throw below jumps to the outer catch.
				if (parentDir == null || parentDir.exists() || parentDir.mkdirs()) {
					try {
						new File(Settings.getInstance().getLayersLocation().getAbsolutePath()).createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					throw new IOException("Failed to create directories: " + parentDir);
				}
			}
			// The true flag opens the file in append mode, so each call adds a line instead of
			// overwriting. UTF-8 matches the charset the Scanner in loadMaps reads with.
			FileWriter fw = new FileWriter(Settings.getInstance().getLayersLocation(), java.nio.charset.StandardCharsets.UTF_8, true);
			BufferedWriter output = new BufferedWriter(fw);

			// For example, addMap("A","x","wms") writes "A;x;wms; ; ". loadMaps then splits it
			// into 5 fields and stores a single space as both the licence and the licence link.
			output.append(name + ";" + link + ";" + type + "; ; \n");

			output.close();
			output = null;
			fw.close();
			fw = null;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * loads layers
	 * 
	 * @return main layers
	 */
	public static ArrayList<Layer> loadMainLayers() {

		ArrayList<Layer> layers = loadMaps(Settings.getInstance().getLayersLocation().getAbsolutePath());

		LAYERS_LOADED = !layers.isEmpty();
		if (LAYERS_LOADED) {
			Tools.log("FILE LOADED: " + Settings.getInstance().getLayersLocation().getAbsolutePath());
		}
		return layers;
	}

	/**
	 * loads layers
	 * 
	 * @return secondary layers
	 */
	public static ArrayList<Layer> loadSecondaryLayers() {

		// replaceAll treats its first argument as a regex, where '.' matches any character; it
		// rewrites a path containing vrstvy.txt so the vrstvy2.txt file is read instead.
		ArrayList<Layer> layers = loadMaps(Settings.getInstance().getSecLayersLocation().getAbsolutePath()
				.replaceAll("vrstvy.txt", "vrstvy2.txt"));

		S_LAYERS_LOADED = !layers.isEmpty();
		if (S_LAYERS_LOADED) {
			Tools.log("FILE LOADED: " + Settings.getInstance().getSecLayersLocation().getAbsolutePath()
					.replaceAll("vrstvy.txt", "vrstvy2.txt"));
		}
		return layers;
	}
	/**
	 * reads layer file
	 * 
	 * @param fileName path of the layer file
	 * @return layers (additional layers)
	 */
	public static ArrayList<Layer> loadMaps(final String fileName) {
		// The result is never null: it is empty or partial when reading fails.
		final ArrayList<Layer> maps = new ArrayList<>();
		try {
			final File myObj = new File(fileName);

			final Scanner myReader = new Scanner(myObj, "UTF-8");
			while (myReader.hasNextLine()) {
				try {
					
					final String line = myReader.nextLine();
					// split drops trailing empty fields, so "a;b;c;" gives 3 fields and that line
					// is skipped by the length check.
					final String[] data = line.split(";");
					if (data != null) {
						// Lines with fewer than four fields are silently ignored; the fifth field
						// is optional.
						if (data.length > 3) {
							final String nazov = data[0];
							final String link = data[1];
							final String typ = data[2];
							final String licence = data[3];
							final String licenceLink = data.length > 4 ? data[4] : "";
							maps.add(new Layer(nazov, link, typ, licence, licenceLink));
						}
					}
				} catch (Exception e) {
					// An exception on any line stops reading entirely and returns the layers
					// collected so far, instead of skipping just that line.
					e.printStackTrace();
					myReader.close();
					return maps;
				}
			}
			myReader.close();
		} catch (FileNotFoundException e) {
			return maps;
		}
		return maps;
	}

	/**
	 * Parses the file at loc into a DOM tree. It returns null on a configuration, parse or I/O
	 * error, so callers must check the result.
	 */
	public static Document loadDoc(String loc) {
		final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			// no external entities or DTDs are resolved while parsing
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// Entity references stay as reference nodes in the tree rather than being replaced by
			// their text.
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			return db.parse(new File(loc));
		} catch (ParserConfigurationException | SAXException | IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * An identity Transformer copies doc unchanged into the file at loc, replacing its contents.
	 * Errors are only printed.
	 */
	public static void saveDoc(String loc, Document doc) {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			Result output = new StreamResult(new File(loc));
			Source input = new DOMSource(doc);

			transformer.transform(input, output);
		} catch (TransformerConfigurationException | TransformerFactoryConfigurationError e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		}

	}

	public static void setNameTag(String loc, String name) {
		final Document doc = loadDoc(loc);
		// Only the first name element is changed. A null document from loadDoc, or a file with no
		// name element, makes this line throw NullPointerException, and nothing is saved.
		doc.getElementsByTagName("name").item(0).setTextContent(name);

		saveDoc(loc, doc);
	}

	/**
	 * Appends every regular file under the directory, depth-first, to the caller's list. listFiles
	 * returns null when the path is not a readable directory.
	 */
	public static void listCache(String directoryName, ArrayList<File> files) {
		File directory = new File(directoryName);

		// get all the files from a directory
		File[] fList = directory.listFiles();
		if (fList == null) {
			return;
		}
		for (File file : fList) {
			if (file.isFile()) {
				files.add(file);
			} else if (file.isDirectory()) {
				listCache(file.getAbsolutePath(), files);
			}
		}
	}

	/**
	 * Returns the total byte length of all files below the directory, recursively; a path that
	 * cannot be listed counts as 0.
	 */
	public static long folderSize(File directory) {
		long length = 0;
		if (directory.listFiles() == null) {
			return length;
		}
		for (File file : directory.listFiles()) {
			if (file.isFile())
				length += file.length();
			else
				length += folderSize(file);
		}
		return length;
	}

	/**
	 * Returns a .osm or .OSM file whose name contains the fixed name below as soon as one is met.
	 * Otherwise it returns the last matching file in listing order, whose order listFiles does not
	 * guarantee, or null if none matches.
	 */
	public static File findOsmFile(File dir) {
		File[] directoryListing = dir.listFiles();
		File lastOsmFile = null;
		if (directoryListing != null) {
			for (File child : directoryListing) {
				if (child.getName().endsWith(".osm") || child.getName().endsWith(".OSM")) {
					lastOsmFile = child;
					if (lastOsmFile.getName().contains("slovakia_20190416.osm")) {
						return lastOsmFile;
					}
				}
			}
		}
		return lastOsmFile;
	}

	/**
	 * Works like findOsmFile but matches only the lowercase .xlsx extension and its own fixed
	 * name.
	 */
	public static File findUJFile(File dir) {
		File[] directoryListing = dir.listFiles();
		File lastXlsFile = null;
		if (directoryListing != null) {
			for (File child : directoryListing) {
				if (child.getName().endsWith(".xlsx")) {
					lastXlsFile = child;
					if (lastXlsFile.getName().contains("Obce_20210701.xlsx")) {
						return lastXlsFile;
					}
				}
			}
		}
		return lastXlsFile;
	}
}
