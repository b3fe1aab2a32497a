package com.dalvomex.hap.fv.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class JsonUtil {

    /** The JSON array in an asset file as a mutable list; empty when the asset is missing. */
    public static <T> List<T> jsonToArrayListFromAssets(Context context, String assetFile, Class<T> clazz) {
        try (InputStream in = context.getAssets().open(assetFile)) {
            List<T> list = new Gson().fromJson(new InputStreamReader(in, "UTF-8"),
                    TypeToken.getParameterized(ArrayList.class, clazz).getType());
            return list == null ? new ArrayList<T>() : list;
        } catch (IOException e) {
            return new ArrayList<>();
        }
    }
}
