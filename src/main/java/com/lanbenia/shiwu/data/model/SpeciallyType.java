/*
 * Describes one of three entries for lists that use TypeInterface: the constructor picks a name
 * and an icon name for ids 1 to 3, and getTypeIcon resolves the icon name to a drawable id each
 * time it is called.
 */
package com.lanbenia.shiwu.data.model;

import com.lanbenia.shiwu.MyApp;
import com.lanbenia.shiwu.R;
import com.lanbenia.shiwu.utils.Utils;

public class SpeciallyType implements TypeInterface{

    public static class Colourize{
        public static int ID = 1;
        public static String NAME = "黑白图像上色";
        public static String ICON = "colourize";
    }

    public static class StyleTrans{
        public static int ID = 2;
        public static String NAME = "图像风格转换";
        public static String ICON = "style_trans";
    }

    public static class SelfieAnime{
        public static int ID = 3;
        public static String NAME = "人像动漫化";
        public static String ICON = "selfie_anime";
    }

    private int id;

    private String typeName;

    private String typeIcon;

    /**
     * Any other id, such as 0 or 4, is replaced by Colourize's id 1 with its name and "colourize"
     * icon.
     */
    public SpeciallyType(int id) {
        this.id = id;
        if (this.id == Colourize.ID) {
            this.typeName = Colourize.NAME;
            this.typeIcon = Colourize.ICON;
        } else if (this.id == StyleTrans.ID) {
            this.typeName = StyleTrans.NAME;
            this.typeIcon = StyleTrans.ICON;
        } else if (this.id == SelfieAnime.ID) {
            this.typeName = SelfieAnime.NAME;
            this.typeIcon = SelfieAnime.ICON;
        } else {
            this.id = Colourize.ID;
            this.typeName = Colourize.NAME;
            this.typeIcon = Colourize.ICON;
        }
    }

    @Override
    public int getId() {
        return id;
    }

    /**
     * Leaves name and icon untouched, so they can disagree with the new id.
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
        // Passes R.drawable.dongwu as the default argument, the same one the other type classes
        // pass.
        return Utils.getDrawableIdFromString(MyApp.getContext(), typeIcon, R.drawable.dongwu);
    }

    public void setTypeIcon(String typeIcon) {
        this.typeIcon = typeIcon;
    }
}
