// Stand-in for the game maker's JSON mapper: it hands the parsing on to Gson.
package com.mojang.authlib.minecraft.client;

import com.google.gson.Gson;

public class ObjectMapper {
    private final Gson gson = new Gson();

    public static ObjectMapper create(){
        return new ObjectMapper();
    }
    public <T> T readValue(String json,Class<T> type){
        return gson.fromJson(json,type);
    }
}
