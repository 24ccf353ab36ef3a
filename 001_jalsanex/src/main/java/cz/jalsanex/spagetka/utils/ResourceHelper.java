package cz.jalsanex.spagetka.utils;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Helper class responsible for resolving, reading, validating, and working with resource files and images.
 * <p>
 * Supports loading images safely with a "broken image" fallback, resolving resource URLs or paths,
 * listing available image files from resource folders,
 * synchronizing images between local and external systems, and handling base locations for JAR execution.
 * </p>
 */
@Component
public class ResourceHelper {

	/** Logger for internal logging, initialized at class load time. */
	private static final Logger log = LoggerFactory.getLogger(ResourceHelper.class);
	/** Path to the "broken image" resource fallback. */
	private final String BROKEN_IMAGE_PATH = "/resources/images/broken-image.png";

	/**
	 * Location of the code source, pre-calculated during construction.
	 */
	private String location;

	/**
	 * No-args constructor that initializes the location using {@link #createLocation()}.
	 */
	public ResourceHelper() {
		// Runs while the bean is constructed, so base location is fixed for the lifetime of this
		// instance and getBaseLocation never re-reads it.
		this.location = createLocation();
		log.info("[LOCATION] - location - {}", location);
	}

	/**
	 * Gets an input stream for the specified resource file path.
	 *
	 * @param filePath resource path within classpath
	 * @return InputStream for the resource, or null if not found
	 */
	public InputStream getResourceAsStream(String filePath) {
		try {
			// A path without a leading "/" resolves relative to this class's package, not the
			// classpath root. The caller owns and must close the returned stream.
			return ResourceHelper.class.getResourceAsStream(filePath);
		} catch (Exception e) {
			ExceptionHandler.logException(e);
			return null;
		}
	}

	/**
	 * Gets an input stream for the specified image file path, falling back to a "broken image" placeholder
	 * if the resource cannot be found.
	 *
	 * @param imageFilePath path to the image resource
	 * @return InputStream for the image, or placeholder if not found
	 */
	public InputStream getImageAsStream(String imageFilePath) {
		InputStream is = getResourceAsStream(imageFilePath);
		// The equality check avoids a second identical lookup when the placeholder itself was
		// requested. The result is still null if the placeholder is missing too.
		if (is == null && !BROKEN_IMAGE_PATH.equals(imageFilePath)) {
			is = getResourceAsStream(BROKEN_IMAGE_PATH);
		}
		return is;
	}

	/**
	 * Gets an input stream for the specified image file path, falling back to the specified default image path
	 * if the resource cannot be found.
	 *
	 * @param imageFilePath path to the image resource
	 * @param defaultImagePath fallback path
	 * @return InputStream for the image, or default if not found
	 */
	public InputStream getImageAsStream(String imageFilePath, String defaultImagePath) {
		InputStream is = getResourceAsStream(imageFilePath);
		// defaultImagePath must be non-null, since equals is called on it.
		if (is == null && !defaultImagePath.equals(imageFilePath)) {
			is = getResourceAsStream(defaultImagePath);
		}
		return is;
	}

	/**
	 * Reads all bytes from the given resource path (classpath), e.g. "/question/ph-file-zip-bold.png".
	 * Returns null if the resource is not found or cannot be read.
	 */
	public byte[] readResourceBytes(String path) {
		// try-with-resources closes the stream on every path. Null means not found or unreadable;
		// callers must check it.
		try (InputStream is = ResourceHelper.class.getResourceAsStream(path)) {
			if (is == null) {
				log.error("Resource not found: {}", path);
				return null;
			}
			return is.readAllBytes();
		} catch (IOException e) {
			log.error("Failed to read resource: {}", path, e);
			ExceptionHandler.logException(e);
		} catch (Exception e) {
			log.error("Unexpected error reading resource: {}", path, e);
			ExceptionHandler.logException(e);
		}
		return null;
	}

	/**
	 * Returns the base location of the application resource location,
	 * or the resource path if running locally (not from a JAR).
	 *
	 * @return base directory or resource path
	 */
	public String getBaseLocation() {
		if (location.contains(".jar")) {
			String[] locArr = location.split("/");
			int i = 0;
			while (i < locArr.length && !locArr[i].contains(".jar")) {
				i++;
			}
			// Segment 0 is skipped and the ".jar" segment is excluded. For
			// "file:/opt/app/x.jar!/BOOT-INF/classes!/" the split gives "file:", "opt", "app",
			// "x.jar!", ... and the result is "/opt/app/".
			String[] newArray = Arrays.copyOfRange(locArr, 1, i);
			String result = "/" + String.join("/", newArray) + "/";
			return result;
		}
		// Outside a jar the location is returned unchanged.
		return location;
	}

	/**
	 * Loads a BufferedImage from an external image file.
	 *
	 * @param imagePath the path to the image file
	 * @return the loaded BufferedImage, or null if loading fails
	 */
	public BufferedImage loadImageFromFile(String imagePath) {
		try {
			return ImageIO.read(new File(imagePath));
		} catch (IOException e) {
			ExceptionHandler.logException(e);
			return null;
		}
	}

	/**
	 * Converts an image path from external to internal resource format.
	 *
	 * @param imagePath external image path
	 * @return converted internal resource path
	 */
	public String convertImagePathFromExternal(String imagePath) {
		// Only "/" is treated as a separator. "a/b/pizza.jpg" becomes
		// "/resources/images/pizza.jpg". A path with no "/" gives index -1, so the whole string is
		// kept.
		int index = imagePath.lastIndexOf('/');
		return "/resources/images/" + imagePath.substring(index + 1);
	}

	/**
	 * Transfers a file from source to destination on another machine using SCP.
	 *
	 * @param sourcePath source file path (local)
	 * @param destinationPath target file path (remote)
	 * @param host remote host (user@hostname)
	 */
	public void transferFileWithSCP(String sourcePath, String destinationPath, String host) {
		try {
			// Arguments go to scp as separate items with no shell involved; host and path are
			// joined as "host:path".
			ProcessBuilder processBuilder = new ProcessBuilder("scp", sourcePath,
					String.format("%s:%s", host, destinationPath));
			// stderr is merged into stdout, so draining one stream before waitFor keeps the child
			// from blocking on a full pipe.
			processBuilder.redirectErrorStream(true);
			Process process = processBuilder.start();

			// Read output
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				String line;
				while ((line = reader.readLine()) != null) {
					log.info(line);
				}
			}

			int exitCode = process.waitFor();
			if (exitCode == 0) {
				log.info("File transfer successful.");
			} else {
				log.error("File transfer failed with exit code: " + exitCode);
			}

		} catch (Exception e) {
			// Failures are only logged. The caller gets no signal whether the copy happened.
			log.error("An error occurred: " + e.getMessage());
		}
	}

	/**
	 * Synchronizes images from local directory to remote directory using rsync,
	 * skipping files that already exist (by name only).
	 *
	 * @param sourceDir source local directory
	 * @param destinationDir target remote directory
	 * @param host remote host
	 */
	public void syncImagesByNameOnly(String sourceDir, String destinationDir, String host) {
		try {
			// The trailing "/" makes rsync copy the directory's contents rather than the directory
			// itself. --ignore-existing skips any name already present remotely, even if its
			// content differs.
			ProcessBuilder processBuilder = new ProcessBuilder("rsync", "-r", "--ignore-existing", sourceDir + "/",
					String.format("%s:%s", host, destinationDir));
			processBuilder.redirectErrorStream(true);
			Process process = processBuilder.start();

			// Read output
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				String line;
				while ((line = reader.readLine()) != null) {
					log.info(line);
				}
			}

			int exitCode = process.waitFor();
			if (exitCode == 0) {
				log.info("Image synchronization successful.");
			} else {
				log.error("Image synchronization failed with exit code: " + exitCode);
			}
		} catch (Exception e) {
			ExceptionHandler.logException(e);
		}
	}

	/**
	 * Returns the list of available image paths within a resource folder.
	 * Only files with common image extensions are included.
	 *
	 * @param folder relative resource folder path (e.g. "/resources/images")
	 * @return list of relative image paths (e.g. "/resources/images/pizza.jpg"), or empty list
	 */
	public List<String> getAvailableImagePaths(String folder) {
		return getAvailableFilePaths(folder, Set.of(".png", ".jpg", ".jpeg", ".gif"));
	}

	/**
	 * Returns the list of available media (.mp4) paths within a resource folder.
	 *
	 * @param folder relative resource folder path
	 * @return list of media file resource paths
	 */
	public List<String> getAvailableMediaPaths(String folder) {
		return getAvailableFilePaths(folder, Set.of(".mp4"));
	}

	/**
	 * Generic implementation for listing available files of specified extensions in a resource folder.
	 *
	 * @param folder resource folder path
	 * @param extensions set of valid file extensions
	 * @return list of resource paths prefixed with the given folder
	 */
	private List<String> getAvailableFilePaths(String folder, Set<String> extensions) {
		Optional<Path> pathOpt = getResourceToURI(folder);

		// An unresolvable folder yields an empty list, never null.
		if (pathOpt.isEmpty()) return List.of();

		Path folderPath = pathOpt.get();
		if (!Files.exists(folderPath) || !Files.isDirectory(folderPath)) {
			log.warn("Folder does not exist or invalid: {}", folderPath);
			return List.of();
		}

		// Files.list is not recursive and its order is unspecified. Paths are built as folder +
		// "/" + name, so a folder ending in "/" produces "//".
		try (Stream<Path> stream = Files.list(folderPath)) {
			return stream.filter(Files::isRegularFile)
					.filter(p -> extensions.contains(getFileExtension(p.getFileName().toString())))
					.map(p -> folder + "/" + p.getFileName()).toList();
		} catch (IOException e) {
			log.error("Failed to list files in folder: {}", folderPath, e);
			ExceptionHandler.logException(e);
			return List.of();
		}
	}

	/**
	 * Returns the file extension in lowercase, including the dot.
	 *
	 * @param fileName file name
	 * @return extension (e.g. ".png"), or empty string if no extension
	 */
	private String getFileExtension(String fileName) {
		int idx = fileName.lastIndexOf('.');
		// Only the last dot counts: "a.tar.gz" gives ".gz", ".hidden" gives ".hidden", and
		// "README" gives "". Lowercasing lets "PIZZA.JPG" match ".jpg".
		return idx >= 0 ? fileName.substring(idx).toLowerCase() : "";
	}

	/**
	 * Resolves the {@link Path} object corresponding to a given resource folder.
	 * <p>
	 * This method is primarily intended to obtain a filesystem path for resources located inside a directory.
	 * Note: if resources are bundled inside a <code>.jar</code> file,
	 * resolving to an actual <code>Path</code> may not be possible.
	 * </p>
	 *
	 * @param resourceFolderPath resource folder path
	 * @return an {@link Optional} containing the {@link Path} to the resource folder,
	 *         or empty if the resource does not exist or cannot be resolved
	 */
	public Optional<Path> getResourceToURI(String resourceFolderPath) {
		URL resourceUrl = getResourceUrl(resourceFolderPath);
		if (resourceUrl == null) {
			log.error("{} does not exist in project", resourceFolderPath);
			return Optional.empty();
		}

		try {
			// Succeeds only when the URL has a URI form that Paths.get can map to a filesystem.
			return Optional.of(Paths.get(resourceUrl.toURI()));
		} catch (URISyntaxException e) {
			log.error("Invalid URI syntax for resource: {}", resourceFolderPath, e);
			ExceptionHandler.logException(e);
			return Optional.empty();
		} catch (FileSystemNotFoundException e) {
			log.error("No file system available for resource: {}", resourceFolderPath, e);
			return Optional.empty();
		}
	}

	/**
	 * Attempts to delete a file by resource filePath.
	 *
	 * @param filePath classpath-relative path (e.g. "/resources/images/foo.png")
	 * @return true if the file was deleted, false if not found or deletion failed
	 */
	public boolean deleteFile(String filePath) {
		try {
			URL url = getResourceUrl(filePath);
			if (url == null) {
				return false;
			}
			// Any failure, including a URL that does not map to a local file, is caught and
			// reported as false.
			Path path = Paths.get(url.toURI());
			File file = path.toFile();
			return file.exists() && file.delete();
		} catch (Exception e) {
			log.error("Error deleting file {}", filePath, e);
			return false;
		}
	}

	/**
	 * Resolves a classpath resource URL by its path, with proper null checks and logging.
	 * Delegates to {@code getResource(...)}.
	 *
	 * @param filePath the classpath resource path to resolve (relative to /, e.g. "/resources/images/foo.png")
	 * @return {@link URL} of the resource, or {@code null} if not found or an invalid path.
	 */
	public URL getResourceUrl(String filePath) {
		// Blank paths are rejected before any classpath lookup is made.
		if (filePath == null || filePath.isBlank()) {
			log.warn("Requested resource with an empty or null filePath");
			return null;
		}
		URL url = getResource(filePath);
		if (url == null) {
			log.error("Resource not found: {}", filePath);
		} else {
			log.debug("Resource found at path: {}", filePath);
		}
		return url;
	}

	/**
	 * Looks up a classpath resource relative to this class.
	 *
	 * @param filePath filePath
	 * @return URL of the resource, or null if not found
	 */
	protected URL getResource(String filePath) {
		return ResourceHelper.class.getResource(filePath);
	}

	/**
	 * Resolves and returns the location string of the current class source or JAR.
	 * The leading slash of a Windows drive path is removed.
	 *
	 * @return location string, without a leading slash before a drive letter
	 */
	public String createLocation() {
		String path = resolveCodeSourcePath();
		// URL paths on Windows look like "/C:/app/x.jar"; stripping the slash gives
		// "C:/app/x.jar". Other absolute paths keep it.
		if (path.matches("/[A-Za-z]:.*")) {
			return path.substring(1);
		}
		return path;
	}

	/**
	 * Resolves the path of the code source location for the current class.
	 *
	 * @return the raw code source path as a string
	 */
	protected String resolveCodeSourcePath() {
		// URL.getPath is not decoded, so characters such as spaces stay percent-encoded, for
		// example "%20".
		return ResourceHelper.class.getProtectionDomain().getCodeSource().getLocation().getPath();
	}

	public String getBROKEN_IMAGE_PATH() {
		return BROKEN_IMAGE_PATH;
	}

}
