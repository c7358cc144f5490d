/*
 * Wraps several Baidu AI image endpoints so that each is one static call, and every call runs
 * through BaiduAiResult.identify. Each call passes four things: the raw response class used for
 * JSON parsing, the wrapper class built around it, the endpoint URL and a maximum width and height
 * for the uploaded image. The classification calls use a 512 by 512 bound and return AiResult. The
 * image-processing calls use 1500 by 1500 and return SpeciallyResult or StrongerResult. Every call
 * does blocking network I/O, so it must run off the Android main thread, and any failure gives
 * null instead of an exception.
 */
package com.lanbenia.shiwu.ai;

import android.content.Context;

import com.lanbenia.shiwu.ai.model.ai.AiResult;
import com.lanbenia.shiwu.ai.model.ai.AnimalResult;
import com.lanbenia.shiwu.ai.model.ai.DishResult;
import com.lanbenia.shiwu.ai.model.ai.IngredientResult;
import com.lanbenia.shiwu.ai.model.ai.PlantResult;
import com.lanbenia.shiwu.ai.model.ai.RedwineResult;
import com.lanbenia.shiwu.ai.model.specially.SpeciallyColourizeResult;
import com.lanbenia.shiwu.ai.model.specially.SpeciallyResult;
import com.lanbenia.shiwu.ai.model.specially.SpeciallySelfieAnimeResult;
import com.lanbenia.shiwu.ai.model.specially.SpeciallyStyleTransResult;
import com.lanbenia.shiwu.ai.model.stronger.StrongerColorEnhanceResult;
import com.lanbenia.shiwu.ai.model.stronger.StrongerContrastEnhanceResult;
import com.lanbenia.shiwu.ai.model.stronger.StrongerDefinitionEnhanceResult;
import com.lanbenia.shiwu.ai.model.stronger.StrongerDehazeResult;
import com.lanbenia.shiwu.ai.model.stronger.StrongerInpaintingResult;
import com.lanbenia.shiwu.ai.model.stronger.StrongerQualityEnhanceResult;
import com.lanbenia.shiwu.ai.model.stronger.StrongerResult;
import com.lanbenia.shiwu.ai.model.stronger.StrongerStretchRestoreResult;
import com.lanbenia.shiwu.ai.utils.BaiduAiResult;

import java.util.HashMap;
import java.util.Map;

public class BaiduAiUtils {
    /**
     * 动物识别
     */
    public static AiResult<AnimalResult> animalIdentify(Context context, String localImgPath) {
        // The wrapper class is passed as a Class object because identify builds it by reflection
        // through a (BaiduBaseResult, Bitmap) constructor. AiResult fits because its type
        // parameter erases to BaiduBaseResult.
        return new BaiduAiResult<AiResult, AnimalResult>().identify(AnimalResult.class, AiResult.class
                , context, localImgPath, "https://aip.baidubce.com/rest/2.0/image-classify/v1/animal", 512, 512);
    }

    /**
     * 菜品识别
     */
    public static AiResult<DishResult> dishIdentify(Context context, String localImgPath) {
        // The flow is the same as the animal call, and only the endpoint and the raw result class
        // differ. The caller reads the dish data through getRawData on the returned AiResult.
        return new BaiduAiResult<AiResult, DishResult>().identify(DishResult.class, AiResult.class
                , context, localImgPath, "https://aip.baidubce.com/rest/2.0/image-classify/v2/dish", 512, 512);
    }

    /**
     * 食材识别
     */
    public static AiResult<IngredientResult> ingredientIdentify(Context context, String localImgPath) {
        // A null return can mean an unreadable image, a network error, an unparsable body or an
        // error code reported by the service, and nothing here tells these apart.
        return new BaiduAiResult<AiResult, IngredientResult>().identify(IngredientResult.class, AiResult.class
                , context, localImgPath, "https://aip.baidubce.com/rest/2.0/image-classify/v1/classify/ingredient", 512, 512);
    }

    /**
     * 植物识别
     */
    public static AiResult<PlantResult> plantIdentify(Context context, String localImgPath) {
        // The Bitmap kept in the result is the bounded, rotation-corrected copy that was uploaded,
        // not the original file.
        return new BaiduAiResult<AiResult, PlantResult>().identify(PlantResult.class, AiResult.class
                , context, localImgPath, "https://aip.baidubce.com/rest/2.0/image-classify/v1/plant", 512, 512);
    }

    /**
     * 红酒识别
     */
    public static AiResult<RedwineResult> redwineIdentify(Context context, String localImgPath) {
        // getImgDesc on the returned AiResult forwards to RedwineResult, so that class decides
        // where the description text comes from.
        return new BaiduAiResult<AiResult, RedwineResult>().identify(RedwineResult.class, AiResult.class
                , context, localImgPath, "https://aip.baidubce.com/rest/2.0/image-classify/v1/redwine", 512, 512);
    }

    /**
     * 图像着色
     */
    public static SpeciallyResult<SpeciallyColourizeResult> colourizeIdentify(Context context, String localImgPath) {
        // The returned SpeciallyResult gives the processed picture through getAfterImg, while
        // getBitmap still gives the uploaded input.
        return new BaiduAiResult<SpeciallyResult, SpeciallyColourizeResult>().identify(SpeciallyColourizeResult.class, SpeciallyResult.class
                , context, localImgPath, "https://aip.baidubce.com/rest/2.0/image-process/v1/colourize", 1500, 1500);
    }

    /**
     * 图像风格转换
     */
    public static SpeciallyResult<SpeciallyStyleTransResult> styleTransIdentify(Context context, String localImgPath, String option) {
        // Extra form fields go into this map, and BaiduAiRequest.getResult copies them into the
        // POST body after access_token and image.
        Map<String, String> extraParams = new HashMap<>();
        // The caller's option string is sent unchanged under the key "option", and this method
        // does not check it against any set of styles.
        extraParams.put("option", option);
        // This uses the eight-argument identify overload, and it is the only call in this class
        // that supplies extra parameters.
        return new BaiduAiResult<SpeciallyResult, SpeciallyStyleTransResult>().identify(SpeciallyStyleTransResult.class, SpeciallyResult.class
                , context, localImgPath, "https://aip.baidubce.com/rest/2.0/image-process/v1/style_trans", 1500, 1500, extraParams);
    }

    /**
     * 人像动漫化
     */
    public static SpeciallyResult<SpeciallySelfieAnimeResult> selfieAnimeIdentify(Context context, String localImgPath) {
        // It uses the same size bound as colourize but the seven-argument overload, which passes
        // null extra parameters, so only the token and image are posted.
        return new BaiduAiResult<SpeciallyResult, SpeciallySelfieAnimeResult>().identify(SpeciallySelfieAnimeResult.class, SpeciallyResult.class
                , context, localImgPath, "https://aip.baidubce.com/rest/2.0/image-process/v1/selfie_anime", 1500, 1500);
    }

    /**
     * 图像去雾
     */
    public static StrongerResult<StrongerDehazeResult> dehazeIdentify(Context context, String localImgPath) {
        // The Stronger calls differ from the Specially ones only in the wrapper class.
        // StrongerResult also gives the output image through getAfterImg.
        return new BaiduAiResult<StrongerResult, StrongerDehazeResult>().identify(StrongerDehazeResult.class, StrongerResult.class
                , context, localImgPath, "https://aip.baidubce.com/rest/2.0/image-process/v1/dehaze", 1500, 1500);
    }

    /**
     * 对比度增强
     */
    public static StrongerResult<StrongerContrastEnhanceResult> contrastEnhanceIdentify(Context context, String localImgPath) {
        // The 1500 by 1500 values are the width and height limits handed to
        // ImageUtil.getImageBitmap for the image before upload.
        return new BaiduAiResult<StrongerResult, StrongerContrastEnhanceResult>().identify(StrongerContrastEnhanceResult.class, StrongerResult.class
                , context, localImgPath, "https://aip.baidubce.com/rest/2.0/image-process/v1/contrast_enhance", 1500, 1500);
    }

    /**
     * 图像无损放大
     */
    public static StrongerResult<StrongerQualityEnhanceResult> qualityEnhanceIdentify(Context context, String localImgPath) {
        // Whatever limit ImageUtil applies with 1500 by 1500 also limits what this endpoint
        // receives, even when the source file is larger.
        return new BaiduAiResult<StrongerResult, StrongerQualityEnhanceResult>().identify(StrongerQualityEnhanceResult.class, StrongerResult.class
                , context, localImgPath, "https://aip.baidubce.com/rest/2.0/image-process/v1/image_quality_enhance", 1500, 1500);
    }

    /**
     * 图像拉伸修复
     */
    public static StrongerResult<StrongerStretchRestoreResult> stretchRestoreIdentify(Context context, String localImgPath) {
        // The raw result is parsed into StrongerStretchRestoreResult, and the processed image is
        // then read from it through getAfterImg.
        return new BaiduAiResult<StrongerResult, StrongerStretchRestoreResult>().identify(StrongerStretchRestoreResult.class, StrongerResult.class
                , context, localImgPath, "https://aip.baidubce.com/rest/2.0/image-process/v1/stretch_restore", 1500, 1500);
    }

    /**
     * 图像修补
     */
    public static StrongerResult<StrongerInpaintingResult> inpaintingIdentify(Context context, String localImgPath) {
        // Only the image and the access token are posted, because no extra parameters are supplied
        // for this endpoint.
        return new BaiduAiResult<StrongerResult, StrongerInpaintingResult>().identify(StrongerInpaintingResult.class, StrongerResult.class
                , context, localImgPath, "https://aip.baidubce.com/rest/2.0/image-process/v1/inpainting", 1500, 1500);
    }

    /**
     * 清晰度增强
     */
    public static StrongerResult<StrongerDefinitionEnhanceResult> definitionEnhanceIdentify(Context context, String localImgPath) {
        // The flow is the same as the other Stronger calls, and only the endpoint path and the raw
        // result class change.
        return new BaiduAiResult<StrongerResult, StrongerDefinitionEnhanceResult>().identify(StrongerDefinitionEnhanceResult.class, StrongerResult.class
                , context, localImgPath, "https://aip.baidubce.com/rest/2.0/image-process/v1/image_definition_enhance", 1500, 1500);
    }

    /**
     * 色彩增强
     */
    public static StrongerResult<StrongerColorEnhanceResult> colorEnhanceIdentify(Context context, String localImgPath) {
        // As with every method here, callers must check for null before calling getAfterImg or
        // getBitmap.
        return new BaiduAiResult<StrongerResult, StrongerColorEnhanceResult>().identify(StrongerColorEnhanceResult.class, StrongerResult.class
                , context, localImgPath, "https://aip.baidubce.com/rest/2.0/image-process/v1/color_enhance", 1500, 1500);
    }
}
