package com.teldalio.pulse.model;

import com.teldalio.pulse.ypylibs.model.AbstractModel;

import java.util.ArrayList;

/**
 * A radio genre. The radios loaded for it in Android Auto are kept here, not stored.
 */
public class GenreModel extends AbstractModel {

    /**
     * This is transient, so Gson neither caches nor reads it. It stays null until the Android Auto
     * browse fills it.
     */
    private transient ArrayList<RadioModel> listChildInAuto;

    public ArrayList<RadioModel> getListChildInAuto() {
        return listChildInAuto;
    }

    public void setListChildInAuto(ArrayList<RadioModel> listChildInAuto) {
        this.listChildInAuto = listChildInAuto;
    }
}
