// Stand-in for the Bukkit server API, which cannot be had here: only what Welmenex calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {

    private String name;
    private File dataFolder;
    private URL defaults;
    private Logger logger;
    private FileConfiguration config;

    /**
     * Called by the server before onEnable with the plugin's name, its data folder and the
     * config.yml bundled in its jar.
     */
    public final void init(String name, File dataFolder, URL defaults) {
        this.name = name;
        this.dataFolder = dataFolder;
        this.defaults = defaults;
        this.logger = Logger.getLogger(name);
    }

    @Override
    public String getName() {
        return name;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public Logger getLogger() {
        return logger;
    }

    /**
     * Copies the bundled config.yml into the data folder unless one is there already.
     */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (!file.exists()) {
            dataFolder.mkdirs();
            try (InputStream in = defaults.openStream()) {
                Files.copy(in, file.toPath());
            } catch (IOException ex) {
                logger.log(Level.SEVERE, "Could not save " + file, ex);
            }
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            try {
                config = FileConfiguration.load(new File(dataFolder, "config.yml"));
            } catch (IOException ex) {
                logger.log(Level.SEVERE, "Could not read config.yml", ex);
            }
        }
        return config;
    }
}
