package com.galtenor.kxqp.applist.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * The app-list settings of one device model, read from a JSON array of {"models": [...]}.
 */
public class AppModelList {

    private List<AppModel> models;

    public static ArrayList<AppModelList> parse(String path) {
        try (Reader in = new FileReader(path)) {
            return new Gson().fromJson(in, new TypeToken<ArrayList<AppModelList>>() { }.getType());
        } catch (Exception e) {
            return null;
        }
    }

    public AppModel getModel(int index) {
        return models == null || index >= models.size() ? null : models.get(index);
    }
}
