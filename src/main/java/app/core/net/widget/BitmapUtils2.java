/*
 * Turns bitmaps into files, Base64 text or PNG bytes and back, renders each page of a PDF file
 * into its own JPEG file, and captures a WebView as a bitmap. Every save goes through the chain
 * saveJpegToDir, saveJpeg and saveBitmap. That chain names the file IMG_ plus a FileUtils
 * timestamp plus .jpg, compresses into it, passes the path to MediaUtils.scanFile and logs it.
 * renderPdfToImages sends each page down the same chain into the app's temp cache folder. The
 * Base64 pair encodes as PNG and decodes any format BitmapFactory can read.
 */
package app.core.net.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebView;

import com.doris.media.picker.utils.MediaUtils;
import com.lanlavo.autograph.App;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class BitmapUtils2 {
	/**
	 * Tag that log() passes to Log.d.
	 */
	public static final String logTag = "Qw7jZ\u011bQw7jZ\u0ca0\u011b";


	/**
	 * Pdf 批量转图片
	 */
	public static ArrayList<String> renderPdfToImages(Context context, String pdfPath){
		// An empty path or a missing file returns this list empty; if a failure happens partway
		// through the document, the list holds the paths of the pages already saved.
		ArrayList<String> data = new ArrayList<>();

		if (TextUtils.isEmpty(pdfPath)){
			return data;
		}

		File file = new File(pdfPath);
		if (!file.exists()){
			return data;
		}

		/* 初始化PdfRenderer */
		PdfRenderer pdfRenderer = null;
		ParcelFileDescriptor mParcelFileDescriptor = null;

		try {
			mParcelFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
			pdfRenderer = new PdfRenderer(mParcelFileDescriptor);

			/*
			 * 一个pdfRenderer.openPage(index)代表PDF的一页
			 * 所以对于一个.pdf文档，循环遍历每一页，保存为bitmap可一张张获取每页内容
			 */
			for (int i = 0; i < pdfRenderer.getPageCount(); i ++){
				// PdfRenderer allows only one open page at a time, so each page is opened, used
				// and closed before the next index.
				PdfRenderer.Page page = pdfRenderer.openPage(i);

				// Page width and height are in PDF points (1/72 inch), so a 612x792 page gives a
				// 612x792 bitmap; render paints onto a transparent bitmap.
				Bitmap source = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
				page.render(source, null, null, PdfRenderer.Page.RENDER_MODE_FOR_PRINT);
				// JPEG has no alpha channel, so the transparent render is flattened onto a
				// white-filled copy before saving.
				Bitmap target = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
				// 创建画布
				Canvas mCanvas = new Canvas(target);
				// 设置画布背景颜色
				mCanvas.drawColor(Color.WHITE);
				// 在画布上绘制pdf位图
				mCanvas.drawBitmap(source, 0.0F, 0.0F, null);
				// 保存画布
				mCanvas.save();
				// 恢复画布
				mCanvas.restore();
				// The source is freed once it has been copied; target is passed on to the save
				// chain.
				source.recycle();
				// Pages become separate IMG_ files in the cache temp folder, added in page order.
				data.add(saveJpegToDir(context, target, App.getInstance().getCacheTempPath()));
				// Must run before the next openPage call, or that call fails.
				page.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			try {
				if (mParcelFileDescriptor != null) {
					mParcelFileDescriptor.close();
				}
				if (pdfRenderer != null) {
					pdfRenderer.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return data;
	}


	/**
	 * 将位图保存到图片文件里
	 * @param bitmap 图片资源
	 * @param compressFormat 图片格式
	 * @param path 存放文件的文件夹路径
	 * @param picName 图片文件名
	 * @param quality 图像压缩比的值,0-100.0 意味着小尺寸压缩,100意味着高质量压缩
	 * @return 文件完整路径
	 */
	public static String saveBitmap(Context context, Bitmap bitmap, Bitmap.CompressFormat compressFormat, String path, String picName, int quality) {
		// path must be an existing folder, since nothing is created here; a file of the same name
		// is overwritten.
		File f = new File(path, picName);
		// A failed write is only printed: the path is still scanned, logged and returned, so
		// callers cannot tell failure from the result.
		try (FileOutputStream stream = new FileOutputStream(f)) {
			// PNG ignores the quality value.
			bitmap.compress(compressFormat, quality, stream);
			stream.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}

		String filePath = f.getAbsolutePath();
		MediaUtils.scanFile(context, filePath);
		log("saveBitmap(): ", filePath);

		return filePath;
	}

	/**
	 * 保存 Bitmap 图片为 JPEG 格式
	 * @param context 上下文
	 * @param bitmap 图片资源
	 * @param path 存放文件的文件夹路径
	 * @param picName 图片文件名
	 * @return 文件完整路径
	 */
	public static String saveJpeg(Context context, Bitmap bitmap, String path, String picName) {
		// Always uses the maximum quality, 100.
		return saveBitmap(context, bitmap, Bitmap.CompressFormat.JPEG, path, picName, 100);
	}

	/**
	 * 生成图片文件名：IMG_ + 时间戳 + .jpg
	 */
	public static String generateImageFileName(){
		// Gives names such as IMG_yyyyMMdd_HHmmss_NNNNN.jpg; the five-digit random part makes a
		// clash within one second unlikely but possible, and a clash overwrites the earlier file.
		return "IMG_" + FileUtils.getTimestamp() + ".jpg";
	}

	/**
	 * 保存 Bitmap 图片为 JPEG 格式到默认目录
	 * @param context 上下文
	 * @param bitmap 图片资源
	 * @return 文件完整路径
	 */
	public static String saveBitmapToDefaultDir(Context context, Bitmap bitmap){
		return saveJpegToDir(context, bitmap, App.getInstance().getImgPath());
	}

	/**
	 * 保存 Bitmap 图片为 JPEG 格式到指定目录
	 * @param context 上下文
	 * @param bitmap 图片资源
	 * @param dir 存放文件的文件夹路径
	 * @return 文件完整路径
	 */
	public static String saveJpegToDir(Context context, Bitmap bitmap, String dir){
		return saveJpeg(context, bitmap, dir, generateImageFileName());
	}


	/**
	 * 将指定范围的wview中画面截取成为bitmap返回
	 */
	public static Bitmap captureWebView(WebView webView, int webViewWidth, int webViewHeight){
		// The size comes from the caller, not from the view, so content beyond it is clipped, and
		// the white fill shows wherever the view draws nothing.
		Bitmap bitmap = Bitmap.createBitmap(webViewWidth, webViewHeight, Bitmap.Config.ARGB_8888);
		// 设置画布背景色
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		webView.draw(canvas);

		return bitmap;
	}

	/**
	 * 将bitmap转成base64
	 */
	public static String bitmapToBase64(Bitmap bitmap) {
		// Encodes PNG bytes, so the text is lossless; the DEFAULT flag inserts line breaks into
		// the output.
		return Base64.encodeToString(bitmapToPngBytes(bitmap), Base64.DEFAULT);
	}



	/**
	 * 将bitmap转成png格式的二进制
	 */
	public static byte[] bitmapToPngBytes(Bitmap bitmap){
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		// PNG ignores the quality value 100.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);

		return byteArrayOutputStream.toByteArray();
	}

	/**
	 * 将Base64转成bitmap
	 */
	public static Bitmap decodeBase64ToBitmap(String base64){
		// Accepts the output of bitmapToBase64; malformed Base64 throws IllegalArgumentException,
		// and bytes that are not an image make decodeByteArray return null.
		byte[] imageBytes = Base64.decode(base64, Base64.DEFAULT);

		return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
	}

	/**
	 * Joins the args with no separator; null or empty args log an empty message, and a null
	 * element is appended as "null".
	 */
	public static void log(String... args) {
		StringBuilder msg = new StringBuilder();

		if(args != null && args.length > 0){
			for (String arg : args){
				msg.append(arg);
			}
		}
		Log.d(logTag, msg.toString());
	}
}
