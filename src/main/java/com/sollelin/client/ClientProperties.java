/*
 * Loads a key/value settings file from a folder under the user's home directory whenever an
 * instance is built, offers typed getters and setters for named keys, and writes the map back with
 * store(). Many settings also have an in-memory override field: the getter returns the override
 * when it is set and otherwise returns the stored key or a default. The persistent setters write
 * the key and clear that override. A shared instance is created lazily by getSingleton. The static
 * CACHE_FOLDER, when assigned before loading, picks the folder. applyLookAndFeel turns the
 * look_and_feel key into an installed Swing look and feel.
 */
package com.sollelin.client;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.swing.UIDefaults;
import javax.swing.UIManager;

/**
 * 
 * This class provides easy acces to the local properties file.
 *
 *
 */

public class ClientProperties extends Properties {
	private static final long serialVersionUID = 40100L;

	/**
	 * Read by getPropertiesFile on every load and store, so changing it later moves where the file
	 * is read and written; Launcher assigns it before the shared instance is first requested.
	 */
	public static String CACHE_FOLDER = null;
	public static final String FILE_NAME = "client.properties";
	/**
	 * Shared instance used by getSingleton and setSingleton; null until the first request.
	 */
	private static ClientProperties config = null;
	/**
	 * This and the following overriding fields live only in memory: store() writes the map alone,
	 * so they are never saved, and they take precedence in their getters until a persistent setter
	 * clears them.
	 */
	private String overridingHost;
	private Integer overridingPort;
	private Boolean decorateDialogsEnabled;
	private String overridingRebrandCacheFolder;
	private Boolean overridingHTTP;
	private String overridingProxyHost;
	private Integer overridingProxyPort;
	private String overridingProxyUsername;
	private String overridingProxyPassword;
	private String overridingAccessToken;
	private String overridingWebApplication;
	private boolean jnlp;
	private boolean lua;

	/**
	 * Reads the file at once, so each new instance reflects the file's current contents; the file
	 * and its folder are created if absent.
	 */
	public ClientProperties() {
		super();
		load();
	}

	public void setLua(boolean lua) {
		this.lua = lua;
	}

	/**
	 * Creates the instance on the first call and returns that same one afterwards, until
	 * getSingleton(boolean) or setSingleton replaces it.
	 */
	public static ClientProperties getSingleton() {
		if (config == null) {
			config = new ClientProperties();
		}
		return config;
	}

	/**
	 * Replaces the shared instance with a freshly loaded one, so override values set on the
	 * previous instance are dropped.
	 */
	public static ClientProperties getSingleton(boolean reload) {
		config = new ClientProperties();
		return config;
	}

	public static void setSingleton(ClientProperties config) {
		ClientProperties.config = config;
	}

	/**
	 * Builds user.home, separator, folder, separator, client.properties; for example home /home/a
	 * and folder .patchmanager give /home/a/.patchmanager/client.properties. Missing folders and
	 * an empty file are created so that the stream opened by load has something to read.
	 */
	private File getPropertiesFile() {
		final StringBuilder pathBuilder = new StringBuilder();
		pathBuilder.append(System.getProperty("user.home"));
		pathBuilder.append(File.separator);
		// During construction, load runs before any setter can be called, so
		// overridingRebrandCacheFolder is still null and getRebrandCacheFolder yields its default
		// folder.
		if (ClientProperties.CACHE_FOLDER == null) {
			pathBuilder.append(getRebrandCacheFolder());
		} else {
			pathBuilder.append(ClientProperties.CACHE_FOLDER);
		}
		pathBuilder.append(File.separator);
		pathBuilder.append(FILE_NAME);

		final File propertiesFile = new File(pathBuilder.toString());
		try {
			if (!propertiesFile.exists()) {
				if (!propertiesFile.getParentFile().exists() && !propertiesFile.getParentFile().mkdirs()) {
				}
				propertiesFile.createNewFile();
			}
		} catch (final IOException e) {
		}
		return propertiesFile;
	}

	private InputStream getInputStream() throws FileNotFoundException {
		return new FileInputStream(getPropertiesFile());
	}

	/**
	 * clear() first keeps keys deleted from the file from surviving a reload; any Throwable is
	 * printed and leaves the map empty or partly filled, and the stream is closed in finally.
	 */
	protected void load() {
		InputStream inputStream = null;
		try {
			clear();

			inputStream = getInputStream();
			load(inputStream);
		} catch (final Throwable e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (final IOException e) {
				}
			}
		}
	}

	public void setOverridingHost(String overridingHost) {
		this.overridingHost = overridingHost;
	}

	public void setOverridingPort(Integer overridingPort) {
		this.overridingPort = overridingPort;
	}

	public void setDecorateDialogsEnabled(Boolean decorateDialogsEnabled) {
		this.decorateDialogsEnabled = decorateDialogsEnabled;
	}

	public void setOverridingRebrandCacheFolder(String overridingRebrandCacheFolder) {
		this.overridingRebrandCacheFolder = overridingRebrandCacheFolder;
	}

	public void setOverridingAccessToken(String accessToken) {
		overridingAccessToken = accessToken;
	}

	public void setOverridingHTTP(boolean http) {
		overridingHTTP = http;
	}

	public void setOverridingProxyHost(String proxyHost) {
		this.overridingProxyHost = proxyHost;
	}

	public void setOverridingProxyPort(int proxyPort) {
		this.overridingProxyPort = proxyPort;
	}

	public void setOverridingProxyUsername(String proxyUsername) {
		this.overridingProxyUsername = proxyUsername;
	}

	public void setOverridingProxyPassword(String proxyPassword) {
		this.overridingProxyPassword = proxyPassword;
	}

	public void setOverridingWebApplication(String webApplication) {
		this.overridingWebApplication = webApplication;
	}

	String getImportExportSeparator() {
		return getProperty("separator");
	}

	public String getPreferredImportLocation() {
		return getProperty("importlocation");
	}

	public void setPreferredImportLocation(String loc) {
		setProperty("importlocation", loc);
	}

	public String getPreferredExportLocation() {
		return getProperty("export", System.getProperty("user.home", "/"));
	}

	public void setPreferredExportLocation(String loc) {
		setProperty("export", loc);
	}

	public String getPreferredWorkorderLocation() {
		return getProperty("workorder");
	}

	public void setPreferredWorkorderLocation(String loc) {
		setProperty("workorder", loc);
	}

	public String getPreferredTemplateExportLocation() {
		return getProperty("hardware_definition_export");
	}

	public void setPreferredTemplateExportLocation(String loc) {
		setProperty("hardware_definition_export", loc);
	}

	public String getPreferredTemplateImportLocation() {
		return getProperty("hardware_definition_import");
	}

	public void setPreferredTemplateImportLocation(String loc) {
		setProperty("hardware_definition_import", loc);
	}

	public String getPreferredUploadLocation() {
		return getProperty("upload", System.getProperty("user.home", "/"));
	}

	public void setPreferredUploadLocation(String loc) {
		setProperty("upload", loc);
	}

	public String getPreferredSQLLocation() {
		return getProperty("sql", System.getProperty("user.home", "/"));
	}

	public void setPreferredSQLLocation(String loc) {
		setProperty("sql", loc);
	}

	public boolean isJNLP() {
		return jnlp;
	}

	public void setJNLP(boolean jnlp) {
		this.jnlp = jnlp;
	}

	/**
	 * An empty override counts as unset here, whereas the other getters check only for null.
	 */
	public String getProxyHost() {
		if ((overridingProxyHost != null) && !overridingProxyHost.isEmpty()) {
			return overridingProxyHost;
		}

		return getProperty("proxy-host", "");
	}

	/**
	 * A missing key falls back to "-1", and a non-numeric value is also turned into -1, so callers
	 * see -1 in both cases.
	 */
	public int getProxyPort() {
		if (overridingProxyPort == null) {
			try {
				return Integer.parseInt(getProperty("proxy-port", "-1"));
			} catch (final NumberFormatException nfe) {
				return -1;
			}
		}

		return overridingProxyPort;
	}

	public String getProxyUsername() {
		if (overridingProxyUsername == null) {
			return getProperty("proxy-username", "");
		}

		return overridingProxyUsername;
	}

	public String getProxyPassword() {
		if (overridingProxyPassword == null) {
			return getProperty("proxy-password", "");
		}

		return overridingProxyPassword;
	}

	/**
	 * Only the text "true", in any letter case, counts as true; every other stored value yields
	 * false.
	 */
	public boolean isHTTP() {
		if (overridingHTTP == null) {
			return getProperty("http-wrapper", "false").equalsIgnoreCase("true");
		}

		return overridingHTTP;
	}

	public String getWebApplication() {
		if (overridingWebApplication == null) {
			return getProperty("web-application", "none");
		}

		return overridingWebApplication;
	}

	/**
	 * With ignoreOverride true, the stored value is returned even while an override is active.
	 */
	public String getWebApplication(boolean ignoreOverride) {
		if ((overridingWebApplication == null) || ignoreOverride) {
			return getProperty("web-application", "none");
		}

		return overridingWebApplication;
	}

	public String getServerHost() {
		return getServerHost(false);
	}

	/**
	 * Gives no default, so with neither a "host" key nor an override the result is null.
	 */
	public String getServerHost(boolean ignoreOverride) {
		if ((overridingHost == null) || ignoreOverride) {
			return getProperty("host");
		}

		return overridingHost;
	}

	public String getServerPort() {
		return getServerPort(false);
	}

	/**
	 * The override Integer is returned as its decimal text, matching the string form of the stored
	 * "port" key; null when both are absent.
	 */
	public String getServerPort(boolean ignoreOverride) {
		if ((overridingPort == null) || ignoreOverride) {
			return getProperty("port");
		}

		return overridingPort.toString();
	}

	/**
	 * An unset flag is reported as false.
	 */
	public Boolean isDecorateDialogsEnabled() {
		if (decorateDialogsEnabled == null) {
			return false;
		}

		return decorateDialogsEnabled;
	}

	/**
	 * Never read from the file; returns the built-in folder name unless an override was set.
	 */
	public String getRebrandCacheFolder() {
		if (overridingRebrandCacheFolder == null) {
			return ".patchmanager";
		}

		return overridingRebrandCacheFolder;
	}

	public String getAccessToken() {
		if (overridingAccessToken == null) {
			return getProperty("accessToken", "");
		}

		return overridingAccessToken;
	}

	/**
	 * Each persistent setter writes its key and drops the matching override, so the getter then
	 * reports the saved value; store() must still be called to reach the disk.
	 */
	public void setWebApplication(String s) {
		setProperty("web-application", s);
		overridingWebApplication = null;
	}

	public void setServerHost(String s) {
		setProperty("host", s);
		overridingHost = null;
	}

	public void setServerPort(String s) {
		setProperty("port", s);
		overridingPort = null;
	}

	public void setProxyHost(String s) {
		setProperty("proxy-host", s);
		overridingProxyHost = null;
	}

	/**
	 * p must be non-null because its toString is called.
	 */
	public void setProxyPort(Integer p) {
		setProperty("proxy-port", p.toString());
		overridingProxyPort = null;
	}

	public void setProxyUsername(String u) {
		setProperty("proxy-username", u);
		overridingProxyUsername = null;
	}

	public void setProxyPassword(String p) {
		setProperty("proxy-password", p);
		overridingProxyPassword = null;
	}

	/**
	 * Stored as a packed RGB integer, defaulting to Color.WHITE.getRGB(); a non-numeric stored
	 * value makes Integer.parseInt throw to the caller.
	 */
	Integer getOverviewBackground() {
		return Integer.parseInt(getProperty("overview_background", Integer.toString(Color.WHITE.getRGB())));
	}

	String getPreferredUnit() {
		return getProperty("preferred_unit", "''");
	}

	Boolean getShowFixedPorts() {
		// Defaults to true when the key is missing; any stored text other than "true", ignoring
		// case, parses as false.
		return Boolean.parseBoolean(getProperty("show_fixed_ports", Boolean.toString(true)));
	}

	public String getPreferredLanguage() {
		return getProperty("language", "en");
	}

	public void setPreferredLanguage(String language) {
		setProperty("language", language);
	}

	public String getLookAndFeel() {
		return getProperty("look_and_feel", "System");
	}

	/**
	 * Nimbus is searched among installed looks and, if found, is installed before returning; if it
	 * is not found or installing it fails, Metal is used instead. On an OS whose name contains
	 * "mac" the method returns before installing anything. Otherwise the name is mapped to a
	 * class, installed, and the tree UI class is registered. The tree UI entry is therefore set
	 * only on this last path.
	 */
	public void applyLookAndFeel() {
		String laf = getProperty("look_and_feel", "System");
		if (laf.equals("Nimbus")) {
			try {
				for (final UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
					if ("Nimbus".equals(info.getName())) {
						UIManager.setLookAndFeel(info.getClassName());
						return;
					}
				}
			} catch (final Exception e) {
				/* if Nimbus is not available, fallback to Metal... */
			}
			laf = "Metal";
		}

		if (System.getProperty("os.name").toLowerCase().contains("mac")) {
			return;
		}

		try {
			String className = "";
			if (laf.equals("System")) {
				className = UIManager.getSystemLookAndFeelClassName();
			} else if (laf.equals("Motif")) {
				className = "com.sun.java.swing.plaf.motif.MotifLookAndFeel";
			} else if (laf.equals("Metal")) {
				className = "javax.swing.plaf.metal.MetalLookAndFeel";
			}
			UIManager.setLookAndFeel(className);
			final UIDefaults uidef = UIManager.getDefaults();
			// Swing creates a tree's UI delegate from this class name, so it applies to trees
			// built after this call.
			uidef.put("TreeUI", "com.sollelin.client.MultiDragTreeUI");
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The key is prefixed, for example "editor" reads "executable_editor"; an empty string is
	 * returned when it is absent.
	 */
	public String getLocalExecutable(String applicationName) {
		return getProperty("executable_" + applicationName, "");
	}

	/**
	 * Overwrites the whole file with the current map; override fields are not saved, and an
	 * IOException is printed.
	 */
	public void store() {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(getPropertiesFile());
			store(out, "");
		} catch (final IOException ioe) {
			ioe.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (final IOException e) {
				}
			}
		}
	}
}
