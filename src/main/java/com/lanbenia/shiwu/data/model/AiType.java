/*
 * Describes one recognition category: the constructor maps an id to a display name and an icon
 * resource name from the nested constant holders, and getTypeIcon turns that icon name into a
 * drawable id when called. Lists can then treat it through TypeInterface alongside the other type
 * classes.
 */
package com.lanbenia.shiwu.data.model;

import com.lanbenia.shiwu.MyApp;
import com.lanbenia.shiwu.R;
import com.lanbenia.shiwu.utils.Utils;

public class AiType implements TypeInterface {

    public static class Animal {
        public static int ID = 1;
        public static String NAME = "动物识别";
        public static String ICON = "dongwu";
    }

    public static class Dish {
        public static int ID = 2;
        public static String NAME = "菜品识别";
        public static String ICON = "caipin";
    }

    public static class Ingredient {
        public static int ID = 3;
        public static String NAME = "果蔬识别";
        public static String ICON = "guoshu";
    }

    public static class Plant {
        public static int ID = 4;
        public static String NAME = "植物识别";
        public static String ICON = "zhiwu";
    }

    public static class Redwine {
        public static int ID = 5;
        public static String NAME = "红酒识别";
        public static String ICON = "hongjiu";
    }


    private int id;

    private String typeName;

    private String typeIcon;

    /**
     * Unknown ids fall back to Animal: for example new AiType(9) ends with id 1, its name and the
     * "dongwu" icon, so getId may differ from the argument.
     */
    public AiType(int id) {
        this.id = id;
        if (this.id == Animal.ID) {
            this.typeName = Animal.NAME;
            this.typeIcon = Animal.ICON;
        } else if (this.id == Dish.ID) {
            this.typeName = Dish.NAME;
            this.typeIcon = Dish.ICON;
        } else if (this.id == Ingredient.ID) {
            this.typeName = Ingredient.NAME;
            this.typeIcon = Ingredient.ICON;
        } else if (this.id == Plant.ID) {
            this.typeName = Plant.NAME;
            this.typeIcon = Plant.ICON;
        } else if (this.id == Redwine.ID) {
            this.typeName = Redwine.NAME;
            this.typeIcon = Redwine.ICON;
        } else {
            this.id = Animal.ID;
            this.typeName = Animal.NAME;
            this.typeIcon = Animal.ICON;
        }
    }

    @Override
    public int getId() {
        return id;
    }

    /**
     * Changes only the id; name and icon keep what the constructor or their own setters chose.
     */
    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    @Override
    public int getTypeIcon() {
        // Looked up on each call from the stored name, so setTypeIcon takes effect at once;
        // R.drawable.dongwu is passed as the default argument.
        return Utils.getDrawableIdFromString(MyApp.getContext(),typeIcon, R.drawable.dongwu);
    }

    public void setTypeIcon(String icon) {
        this.typeIcon = icon;
    }
}
