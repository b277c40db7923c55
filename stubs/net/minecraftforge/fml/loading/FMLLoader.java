// Stand-in for the loader: only the running game version. The launcher sets it.
package net.minecraftforge.fml.loading;

public class FMLLoader {
    public record VersionInfo(String mcVersion){}

    static VersionInfo version_info;

    public static void setMcVersion(String mc_version){
        version_info = new VersionInfo(mc_version);
    }
    public static VersionInfo versionInfo(){
        return version_info;
    }
}
