// Stand-in for the game's options class: the selected language and the enabled resource packs.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

public class Options {
    // The selected language code, such as es_es
    public String f_92075_;
    // The names of the enabled resource packs
    public List<String> f_92117_ = new ArrayList<>();

    Options(String language){
        f_92075_ = language;
    }
}
