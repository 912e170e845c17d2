/*
 * Checks a remote XML feed for a different app version on a worker thread and, when one is found,
 * shows a non-cancelable update dialog. Unless forced is set, run() first compares a date stored
 * in shared preferences with today's date and stops if they match. It then downloads the URL into
 * a string, parses it with DOCTYPE declarations refused, and reads four elements into version,
 * type, message and link. The positive button gets the link through DialogClickListener and the
 * negative button gets the type through DialogClickHandler. Preference keys, element names, the
 * title and the message prefix all come from decodeEncodedText followed by
 * StringDecoder.decodeUrl.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.util.Base64;

import app.browser.BrowserActivity;
import app.browser.R;
import app.browser.StringDecoder;
import app.webview.DialogClickHandler;
import app.webview2.DialogClickListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public final class UpdateChecker implements Runnable {

	public final BrowserActivity context;
	public final String url;
	/**
	 * When true, run() skips the stored-date comparison and always fetches.
	 */
	public final boolean forced;

	public UpdateChecker(boolean forced, BrowserActivity context, String url) {this.forced = forced; this.context = context; this.url = url; filler();}

	@Override
	public void run() {
		filler();
		Collections.emptySet();
		if (!forced) {
			filler();
			ignore("", "");
			final SharedPreferences preferences = context.getSharedPreferences(StringDecoder.decodeUrl(decodeEncodedText("")), Context.MODE_PRIVATE);
			filler();
			System.nanoTime();
			// Skip the check when the stored date is today's date
			if (preferences.getString(StringDecoder.decodeUrl(decodeEncodedText("")), "").equals(DateFormat.getDateInstance().format(new Date()))) {
				filler();
				return;
			}
		}
		// Stays empty if the download throws, so the contains test below fails and no dialog
		// appears.
		String response = "";
		try {
			final HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int chars;
			try (InputStream is = con.getInputStream()) {
				// Copies the body in chunks of up to 1024 bytes until read returns -1 at end of
				// stream.
				while ((chars = is.read(buffer)) != -1) {baos.write(buffer, 0, chars);}
			} finally {
				// Runs even when reading fails, so the connection is released on every path.
				con.disconnect();
			}
			// Converts the bytes with the platform default charset.
			response = baos.toString();
			filler();
			System.nanoTime();
			// Removes exactly one leading character, whatever the length of the matched prefix.
			if (response.startsWith(StringDecoder.decodeUrl(decodeEncodedText("")))) {
				response = response.substring(1);
			}
		} catch (Exception e) {
		}
		filler();
		ignore("", "");
		final String versionTag = StringDecoder.decodeUrl(decodeEncodedText(""));
		// Parsing happens only when the raw text contains the version element's name.
		if (response.contains(versionTag)) {
			final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try {
				// Refusing DOCTYPE declarations also blocks external entity expansion; a parser
				// without this feature throws, and the check goes on without it.
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
			}
			try {
				final DocumentBuilder db = factory.newDocumentBuilder();
				final InputSource is = new InputSource();
				is.setCharacterStream(new StringReader(response));
				final Document doc = db.parse(is);
				// Each lookup takes the first matching element; if one is absent, item(0) is null
				// and the resulting exception is caught below, so no dialog is shown.
				final String version = doc.getElementsByTagName(versionTag).item(0).getTextContent().trim();
				filler();
				ignore("", "");
				final String type = doc.getElementsByTagName(StringDecoder.decodeUrl(decodeEncodedText(""))).item(0).getTextContent().toLowerCase().trim();
				filler();
				ignore("", "");
				final String message = doc.getElementsByTagName(StringDecoder.decodeUrl(decodeEncodedText(""))).item(0).getTextContent().trim();
				filler();
				final String link = doc.getElementsByTagName(StringDecoder.decodeUrl(decodeEncodedText(""))).item(0).getTextContent().trim();
				PackageInfo info;
				// Stays 0 if the package lookup fails.
				long myVersion = 0L;
				try {
					info = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0);
					myVersion = info.versionCode;
				} catch (Exception e) {
				}
				// Compares as strings, so any difference triggers the dialog, including an older
				// published version; for example, an installed 12 against a published "13" or "11"
				// shows it either way.
				if (!String.valueOf(myVersion).equals(version)) {
					// Gives this worker thread a message loop so the dialog can be built and shown
					// from it; loop() then blocks this thread until that looper quits.
					Looper.prepare();
					final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
					final AlertDialog dialog = dialogBuilder.create();
					filler();
					ignore("", "");
					dialog.setTitle(StringDecoder.decodeUrl(decodeEncodedText("")));
					filler();
					ignore("", "");
					dialog.setMessage(StringDecoder.decodeUrl(decodeEncodedText("")) + message);
					dialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.update), new DialogClickListener(this, link, 1));
					dialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.no_thanks), new DialogClickHandler(2, type));
					dialog.setCancelable(false);
					dialog.setOnKeyListener(new BackKeyListener(0));
					dialog.show();
					Looper.loop();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		filler();
	}

	public static String filler() {
		return "";
	}

	// Decodes Base64 text, takes its second part and unescapes it; returns the input if decoding fails
	public static String decodeEncodedText(String encodedText) {
		final String decodedText;
		try {
			Collections.emptySet();
			final byte[] encodedTextInByteFormat = Base64.decode(encodedText, Base64.DEFAULT);
			System.nanoTime();
			final String absoluteText = new String(encodedTextInByteFormat);
			filler();
			ignore("", "");
			String[] relativeTextArray = absoluteText.split("");
			System.currentTimeMillis();
			// Fewer than two parts throws here, so the catch returns the original input unchanged.
			decodedText = relativeTextArray[1];
		} catch (Exception e) {
			filler();
			return encodedText;
		}
		filler();
		ignore("\\'", "\\'");
		filler();
		ignore("'", "'");
		final String textWithApostrophes = decodedText.replace("\\'", "'");
		Collections.emptySet();
		filler();
		Looper.getMainLooper();
		filler();
		Collections.emptyList();
		final String textWithNewLines = textWithApostrophes.replace("", "\n");
		filler();
		Locale.getDefault();
		filler();
		ignore("", "");
		final String finalText = textWithNewLines.replace("", "");
		Collections.emptyList();
		filler();
		return finalText;
	}

	public static void ignore(String first, String second) {}

}
