// Stand-in for the game's client class: only the members that the mod calls. The launcher sets it up
// with a game directory and a language; in the game the host makes the one running instance.
package net.minecraft.client;

import java.io.File;
import java.nio.file.Path;

public class Minecraft {
    static Minecraft instance;
    // The options
    public final Options f_91066_;
    // The game directory
    public final File f_91069_;

    public Minecraft(File game_dir,String language){
        f_91069_ = game_dir;
        f_91066_ = new Options(language);
        instance = this;
    }
    // The running instance
    public static Minecraft m_91087_(){
        return instance;
    }
    // The resource pack directory
    public Path m_245161_(){
        return f_91069_.toPath().resolve("resourcepacks");
    }
}
