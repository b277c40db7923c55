// Stand-in for the host's part of a start: it sets up the stand-in game and loader, starts the
// translation stand-in, constructs the mod as the loader would and prints the enabled resource packs.
package host;

import com.sun.net.httpserver.HttpServer;
import com.sw.sw.Main;

import java.io.File;
import java.io.IOException;

import net.minecraft.client.Minecraft;
import net.minecraftforge.fml.loading.FMLLoader;

public class Launcher {
    // Arguments: the game directory, the language code (such as es_es) and the game version (such as 1.20.1)
    public static void main(String[] args) throws IOException{
        new Minecraft(new File(args[0]),args[1]);
        FMLLoader.setMcVersion(args[2]);
        var server = startService();
        try{
            new Main();
            System.out.println(Minecraft.m_91087_().f_91066_.f_92117_);
        }finally{
            server.stop(0);
        }
    }
    // Starts the translation stand-in and points the mod's setting at it
    public static HttpServer startService() throws IOException{
        var server = TranslationService.start();
        System.setProperty("autotranslatemod.service","http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort());
        return server;
    }
}
