/*
 * Loads a raw resource as text, shows modal dialogs and short toast messages, and draws small
 * square colour swatches. Each dialog variant builds a MaterialDialog that cannot be cancelled
 * from outside, with optional OK and abort buttons whose only action is to dismiss it. The
 * variants differ in whether the title and body come from resource ids or plain strings, and
 * whether the body is parsed as HTML. createBitmap fills an inset square and can add a one-pixel
 * border whose colour contrasts with a second colour.
 */
package de.galrimex.Arbeitskalender.Utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.text.Html;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import de.galrimex.Arbeitskalender.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class UtilsLoad {
	
	/**
	 * Copies the raw resource in 4096-byte chunks into memory and decodes it with the platform
	 * default charset. Any exception, including an unknown resource id, yields null instead of
	 * text.
	 */
	public static String loadResToString(int resid, Activity activity) { 

		try {
			
			InputStream inputStream = activity.getResources().openRawResource(resid);
		
			byte[] bytes = new byte[4096];
			ByteArrayOutputStream boas = new ByteArrayOutputStream();
			
			int read;
			
			while( (read = inputStream.read(bytes)) != -1) {
				
				boas.write(bytes, 0, read);
				
			}
			
			boas.close();
			inputStream.close();
			
			return boas.toString();
		
		} catch(Exception e) {return null;}
	
	}
	
 	/**
 	 * The body is always HTML-parsed: the plain content set first is replaced by the parsed text.
 	 * From API 24 the parse also applies CSS colour values.
 	 */
 	public static void MessageDialog(Context context, int content, String Title, boolean showOkay, boolean showAbort) {

		 MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
		 
		 builder.title(Title);

	     builder.content(content);

		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

		 	final CharSequence html = Html.fromHtml(context.getString(content), Html.FROM_HTML_OPTION_USE_CSS_COLORS);

		 	builder.content(html);

		 } else {

		 	final CharSequence html = Html.fromHtml(context.getString(content));
		 	builder.content(html);

		 }

		 // Because the dialog is not cancelable, back press and outside touches do nothing; only
		 // the buttons added below close it.
		 builder.cancelable(false);

		 if(showOkay) {
			 
			 builder.positiveText(R.string.button_okay);
			 
			 builder.onPositive(new MaterialDialog.SingleButtonCallback() {
				
				@Override
				public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
					
					dialog.dismiss();
					
				}
				
			 });
			 
		 }
		 
		 if(showAbort) {
			 
			 builder.negativeText(R.string.button_abort);
			 
			 builder.onNegative(new MaterialDialog.SingleButtonCallback() {

				@Override
				public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
					
					dialog.dismiss();
					
				}
				 
			 });
			 
		 }
		 
		 builder.show();
		 
	}
	
	/**
	 * Same button handling as the resource variant, but the string body is shown as given, without
	 * HTML parsing.
	 */
	public static void MessageDialog(Context context, String content, String Title, boolean showOkay, boolean showAbort) {

			final MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
			 
			builder.title(Title);

			builder.content(content);

			builder.cancelable(false);

			if(showOkay) {
				 
				builder.positiveText(R.string.button_okay);
				
				builder.onPositive(new MaterialDialog.SingleButtonCallback() {

					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						
						dialog.dismiss();
						
					}
					
				});
				
			}
			 
			if(showAbort) {
				 
				builder.negativeText(R.string.button_abort);
				 
				builder.onNegative(new MaterialDialog.SingleButtonCallback() {

					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						
						dialog.dismiss();
						
					}
					
				});
				
			}
			 
			builder.show();
	
	}

	/**
	 * With html set, the resource text is parsed as HTML; otherwise it is shown as the plain
	 * resource string.
	 */
	public static void MessageDialog(Context context, int content, int Title, boolean showOkay, boolean showAbort, boolean html) {

		final MaterialDialog.Builder builder = new MaterialDialog.Builder(context);

		builder.title(Title);

		if (html) {

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

				// HTML parsing collapses line breaks into spaces, so on API 24 and later each line
				// separator is turned into a <br/> first to keep the text's line structure.
				// toString() also drops any styling stored in the resource. The older branch
				// parses the string without this replacement.
				final String contentS = context.getText(content).toString().replace(System.getProperty("line.separator"), "<br/>");

				final CharSequence htmlS = Html.fromHtml(contentS, Html.FROM_HTML_OPTION_USE_CSS_COLORS);

				builder.content(htmlS);

			} else {

				final CharSequence htmlS = Html.fromHtml(context.getString(content));

				builder.content(htmlS);

			}

		} else {

			builder.content(content);

		}

		builder.cancelable(false);

		if(showOkay) {

			builder.positiveText(R.string.button_okay);

			builder.onPositive(new MaterialDialog.SingleButtonCallback() {

				@Override
				public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

					dialog.dismiss();

				}

			});

		}

		if(showAbort) {

			builder.negativeText(R.string.button_abort);

			builder.onNegative(new MaterialDialog.SingleButtonCallback() {

				@Override
				public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

					dialog.dismiss();

				}

			});

		}

		builder.show();

	}

	/**
	 * duration is passed straight to Toast, so it should be Toast.LENGTH_SHORT or
	 * Toast.LENGTH_LONG.
	 */
	public static void MessageBox(Context context, int text, int duration) {

		Toast.makeText(context, context.getResources().getString(text), duration).show();

	}

	/**
	 * Returns a size-by-size ARGB bitmap whose pixels start transparent. The fill is inset by
	 * Offset on every side; e.g. size 40 with Offset 4 fills from 4 to 36, leaving a transparent
	 * 4-pixel margin.
	 */
	public static Bitmap createBitmap(int Color, int size, int Offset, int OffsetColor) {

		Bitmap bitmap = android.graphics.Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);

		Paint paint = new Paint();

		paint.setColor(Color);
		canvas.drawRect(Offset, Offset, size - Offset, size - Offset, paint);

		// Switching the same Paint to a 1-pixel stroke after the fill lets it outline a rectangle
		// instead of filling a second one.
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);

		// An OffsetColor of 0, i.e. fully transparent black, means no border is drawn.
		if (OffsetColor != 0) {

			// Border contrasts with the offset colour's brightness
			if (android.graphics.Color.red(OffsetColor) + android.graphics.Color.green(OffsetColor) + android.graphics.Color.blue(OffsetColor) < 384) paint.setColor(android.graphics.Color.WHITE);
			else paint.setColor(android.graphics.Color.BLACK);

			// The outline runs from 1 to size-2, so it lies inside the transparent margin when
			// Offset is 2 or more.
			canvas.drawRect(1, 1, size - 2, size - 2, paint);

		}

		return bitmap;

	}
	
}
