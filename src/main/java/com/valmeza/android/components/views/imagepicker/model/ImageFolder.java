package com.valmeza.android.components.views.imagepicker.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of images: its name, the image shown as its cover and the images it holds.
 */
public class ImageFolder {

    private String name;
    private String path;
    private String cover;
    private List<ImageFile> images = new ArrayList<>();

    public ImageFolder(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    /**
     * The path of the cover image: the one set, else the folder's first image.
     */
    public String getCover() {
        if (cover == null && !images.isEmpty()) {
            return images.get(0).getPath();
        }
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public List<ImageFile> getImages() {
        return images;
    }

    public void addImage(ImageFile image) {
        images.add(image);
    }

    public int getCount() {
        return images.size();
    }
}
