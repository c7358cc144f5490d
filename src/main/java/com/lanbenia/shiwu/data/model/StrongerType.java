/*
 * Describes one of seven enhancement entries for lists that use TypeInterface. The constructor
 * looks the id up in the nested holders Dehaze through ColorEnhance, ids 1 to 7, and copies that
 * holder's name and icon name. getTypeIcon later turns the icon name into a drawable id through
 * the app context. The setters change single fields without re-running this lookup.
 */
package com.lanbenia.shiwu.data.model;

import com.lanbenia.shiwu.MyApp;
import com.lanbenia.shiwu.R;
import com.lanbenia.shiwu.utils.Utils;

public class StrongerType implements TypeInterface{

    public static class Dehaze {
        public static int ID = 1;
        public static String NAME = "图像去雾";
        public static String ICON = "dehaze";
    }

    public static class ContrastEnhance {
        public static int ID = 2;
        public static String NAME = "对比度增强";
        public static String ICON = "contrast_enhance";
    }

    public static class QualityEnhance {
        public static int ID = 3;
        public static String NAME = "图像无损放大";
        public static String ICON = "image_quality_enhance";
    }

    public static class StretchRestore {
        public static int ID = 4;
        public static String NAME = "拉伸图像恢复";
        public static String ICON = "stretch_restore";
    }

    public static class Inpainting {
        public static int ID = 5;
        public static String NAME = "图像修复";
        public static String ICON = "inpainting";
    }

    public static class DefinitionEnhance {
        public static int ID = 6;
        public static String NAME = "清晰度增强";
        public static String ICON = "image_definition_enhance";
    }

    public static class ColorEnhance {
        public static int ID = 7;
        public static String NAME = "色彩增强";
        public static String ICON = "color_enhance";
    }

    private int id;

    private String typeName;

    private String typeIcon;

    /**
     * The chain tests ids in order and stops at the first match; an id outside 1 to 7, for example
     * -1, becomes Dehaze's id 1 with its name and "dehaze" icon, so a caller should read getId
     * rather than reuse its argument.
     */
    public StrongerType(int id) {
        this.id = id;
        if (this.id == Dehaze.ID) {
            this.typeName = Dehaze.NAME;
            this.typeIcon = Dehaze.ICON;
        } else if (this.id == ContrastEnhance.ID) {
            this.typeName = ContrastEnhance.NAME;
            this.typeIcon = ContrastEnhance.ICON;
        } else if (this.id == QualityEnhance.ID) {
            this.typeName = QualityEnhance.NAME;
            this.typeIcon = QualityEnhance.ICON;
        } else if (this.id == StretchRestore.ID) {
            this.typeName = StretchRestore.NAME;
            this.typeIcon = StretchRestore.ICON;
        } else if (this.id == Inpainting.ID) {
            this.typeName = Inpainting.NAME;
            this.typeIcon = Inpainting.ICON;
        } else if (this.id == DefinitionEnhance.ID) {
            this.typeName = DefinitionEnhance.NAME;
            this.typeIcon = DefinitionEnhance.ICON;
        } else if (this.id == ColorEnhance.ID) {
            this.typeName = ColorEnhance.NAME;
            this.typeIcon = ColorEnhance.ICON;
        } else {
            this.id = Dehaze.ID;
            this.typeName = Dehaze.NAME;
            this.typeIcon = Dehaze.ICON;
        }
    }

    @Override
    public int getId() {
        return id;
    }

    /**
     * Only the id changes; name and icon still reflect the earlier lookup.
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
        // The icon name is resolved on every call rather than cached, using MyApp.getContext(),
        // with R.drawable.dongwu given as the default.
        return Utils.getDrawableIdFromString(MyApp.getContext(), typeIcon, R.drawable.dongwu);
    }

    /**
     * Stores a resource name, not an id; getTypeIcon does the conversion.
     */
    public void setTypeIcon(String typeIcon) {
        this.typeIcon = typeIcon;
    }
}
