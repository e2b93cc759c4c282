package com.ixrilin.wishbeen.common.utils.image;

import android.content.res.Resources;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.common.constants.Constants;
import com.ixrilin.wishbeen.common.utils.Utils;

import java.io.File;
import java.util.Locale;

/**
 * Builds image URLs: either a local file URL, a size-named thumbnail URL, or a signed thumbnail
 * URL for a given pixel size.
 */
public class WishBeenImagePath {

	// 스케일 기준 밀도 (3x)
	private static final int DEFAULT_DENSITY = 3;
	private static final float SIZE_RATE = 1.0f; 	// 이미지 크기 비율 (dimen에 지정된 사이즈 값에 적용)

	public static enum Size{ SMALL,MEDIUM,LARGE,FULL}

	/**
	 * 이미지 사이즈를 보면서 디버깅을 할때 사용
	 * @param view
	 */
	public static void testSize(SimpleDraweeView view){
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int width  = v.getMeasuredWidth();
				int height = v.getMeasuredHeight();
				String packageName = BaseWishBeenApplication.packageName;
			}
		});

	}

	public static class ImageSize{
		private static float SIZE_RATIO = .8f;
		private int width;
		private int height;

		public ImageSize(int width, int height){
			// Each non-negative requested size is scaled by SIZE_RATIO and truncated. For example,
			// 1080x460 becomes 864x368.
			this.width = width < 0 ? width : (int) (width*SIZE_RATIO);
			this.height = height < 0 ? height : (int) (height*SIZE_RATIO);
		}
	}

	/******************* 이미지 사이즈 **************************/
	public static ImageSize SIZE_LIST_PLAN_USER 		= new ImageSize(54,54);
	public static ImageSize SIZE_LIST_PLAN = new ImageSize(1080,460);
	public static ImageSize SIZE_LIST_RECOMMEND_A = new ImageSize(522,458);
	public static ImageSize SIZE_LIST_RECOMMEND_B			= new ImageSize(522,626);
	public static ImageSize SIZE_LIST_SPOT				= new ImageSize(300,300);
	public static ImageSize SIZE_LIST_COMMUNITY			= new ImageSize(300,300);
	public static ImageSize SIZE_LIST_MAIN_PLAN 		= new ImageSize(980,128);
	public static ImageSize SIZE_LIST_NOTI_USER 			= new ImageSize(81,81);
	public static ImageSize SIZE_LIST_COMMENT_USER 		= new ImageSize(81,81);
	public static ImageSize SIZE_LIST_PLAN_SUMMARY		= new ImageSize(900,300);
	public static ImageSize SIZE_LIST_OTHER_SUMMARY		= new ImageSize(300,300);

	public static ImageSize SIZE_PLAN_USER 				= new ImageSize(54,54);
	public static ImageSize SIZE_PLAN_MAIN			= new ImageSize(1080,999);
	public static ImageSize SIZE_PLAN_SPOT				= new ImageSize(280, 180);

	public static ImageSize SIZE_SPOT_MAIN 			= new ImageSize(1080, 798);
	public static ImageSize SIZE_SPOT_THUMBNAIL 			= new ImageSize(240, 240);
	public static ImageSize SIZE_SPOT_USER 			= new ImageSize(60,60);

	public static ImageSize SIZE_POST_USER 				= new ImageSize(81,81);
	public static ImageSize SIZE_POST_IMAGE 				= new ImageSize(1080,-1);
	public static ImageSize SIZE_POST_EDIT_IMAGE 		= new ImageSize(960,-1);

	public static ImageSize SIZE_MYPAGE_USER 			= new ImageSize(93,93);
	public static ImageSize SIZE_MYPAGE_WISHBOARD_01 	= new ImageSize(668, 416);
	public static ImageSize SIZE_MYPAGE_WISHBOARD_02 	= new ImageSize(314, 197);
	public static ImageSize SIZE_MYPAGE_WISHBOARD_03 		= new ImageSize(147, 197);

	public static ImageSize SIZE_MAIN_BANNER 				= new ImageSize(1080, 540);
	public static ImageSize SIZE_MAIN_USER 				= new ImageSize(200, 200);
	public static ImageSize SIZE_MAIN_USER_BACKGROUND 	= new ImageSize(912,441);

	public static ImageSize SIZE_MAXIUM 					= new ImageSize(2160, 3840);

	/******************* 이미지 사이즈 **************************/

	/**
	 * DP 사이즈 지정
	 * @param dpSize
	 */
	private static int calcImageSizeByDp(float dpSize) {
		// Converts dp to pixels at a fixed 3x density, whatever the device's real density is. For
		// example, 40dp becomes 120.
		return calcImageSizeByPixel((int)Math.round(dpSize*DEFAULT_DENSITY));
	}

	/** 리소스 아이디로 넘어온 dp 사이즈에 대해 픽셀 값 계산 */
	public static int calcImageSizeByResource(int resId) {
		Resources res = BaseWishBeenApplication.context.getResources();
		// getDimension returns pixels, so dividing by the device density gives dp again, rounded
		// to two decimals. For example, 96px at density 2.0 is 48.00dp, which gives 144.
		return calcImageSizeByDp((float) (Math.round(res.getDimension(resId) / res.getDisplayMetrics().density * 100) / 100.0));
	}

	/** 치수에 기반을하여 이미지 크기 계산 */
	private static int calcImageSizeByPixel(int width) {
		// SIZE_RATE is 1.0, so the value passes through unchanged apart from the int cast.
		return (int)(width*SIZE_RATE);
	}

	/**
	 * 이미지 다운로드 경로 JSON 객체로 조회
	 * @param imagePath
	 */
	public static JsonNode getOriginalImageNode(JsonNode imagePath) {
		if(imagePath == null) {
			return null;
		}
		// Returns null when there is no "original" field.
		JsonNode originalImage = imagePath.get("original");
		return originalImage;
	}

	/**
	 * 이미지 다운로드 경로 String 으로 조회
	 * @param imagePath
	 */
	public static String getImagePath(JsonNode imagePath) {
		JsonNode originalImage = getOriginalImageNode(imagePath);
		if (originalImage == null) return "";
		// path() never returns null, so a missing "src" yields an empty string rather than an
		// exception.
		return originalImage.path("src").asText();
	}

	/**
	 * 로컬 이미지 경로를 가지고 있는 경우에는 파일 경로를 반환
	 * @param imgNode
	 * @param size
	 */
	public static String makeThumbnailImagePath(JsonNode imgNode, Size size) {
		if( imgNode == null ) return "";
		// A downloaded local copy takes priority over the remote URL. If that file no longer
		// exists, the result is "" rather than a path that cannot be loaded.
		if( imgNode.has("localImgPath") ) { // 로컬 데이터가 있는 경우에는 파일 경로 반환
			File file = new File(Constants.PATH_INTERNAL_DIR_DOWNLOAD + imgNode.get("localImgPath").asText());
			if( !file.exists() ) return "";
			return "file://" + file.getPath();
		}
		String path = getImagePath(imgNode).trim();
		if( path.equals("") ) return "";
		if( path.startsWith("https://") ) path = path.substring(8, path.length()); // 앞의 https:// 제거
		String sizeStr = size.name().toLowerCase(Locale.ROOT);
		// The lower-case enum name becomes a path segment, e.g. prefix + "medium/" + host/path.
		return BaseWishBeenApplication.getInstance().getThumbnailRequestHostPrefix() + sizeStr + "/" + path;
	}

	/************************* 썸네일 요청을 위한 함수들 **************************/
	private static String THUMBNAIL_SECURE_KEY = "THUMBNAIL_SECURE_KEY_PLACEHOLDER";

	/**
	 * The same, for an image known only by its address.
	 */
	public static String makeThumbnailImagePath(String src, ImageSize size) {
		if (src == null || src.trim().equals("")) return "";
		ObjectNode imgNode = new ObjectMapper().createObjectNode();
		imgNode.putObject("original").put("src", src);
		return makeThumbnailImagePath(imgNode, size);
	}

	/*
	 * 원본 이미지와 요청할 사이즈를 이용하여 미디어서버에 요청하는 URL 반환
	 * 경로는 HMAC-SHA1 키로 서명함
	 * */
	public static String makeThumbnailImagePath(JsonNode imgNode, ImageSize size) {

		JsonNode originalImage = getOriginalImageNode(imgNode);
		if (originalImage == null) return "";
		JsonNode srcNode = originalImage.get("src");
		if (srcNode == null) return "";
		String path = srcNode.asText().trim();
		if( path.startsWith("https://") ) path = path.substring(8, path.length()); // 앞의 https:// 제거


		// The path is URL-encoded before it is signed, so the signature covers the encoded form.
		String imgSize = Utils.encodeURL(path);
		String width = "" + size.width ;
		String height = "" + size.height;
		int ow = originalImage.path("width").asInt();
		int oh = originalImage.path("height").asInt();
		// A missing "width" reads as 0, so any positive requested width is dropped and the
		// original width is used.
		if( size.width < 0 || size.width > ow ) width = "";		// 원본 사이즈를 넘기는 경우, 원본을 리턴하기 위해
		if( size.height < 0 || size.height > oh ) height = "";	// 원본 사이즈를 넘기는 경우, 원본을 리턴하기 위해
		// "{width}x{height}/"
		String sizePrefix = "";
		// With both dimensions dropped there is no size segment; with one dropped it stays
		// half-empty, e.g. "864x/".
		if(!height.equals("") || !width.equals("") ) sizePrefix = width + "x" + height + "/";
		imgSize = sizePrefix + "smart/" + imgSize;
		// The HMAC covers exactly the string appended after the key. Any change to the segment
		// order must be made before signing.
		String key = Utils.encryptToHmacSHA1(imgSize, THUMBNAIL_SECURE_KEY);
		return BaseWishBeenApplication.getInstance().getThumbnailRequestHostPrefix() + key + "/" + imgSize;
	}
}
