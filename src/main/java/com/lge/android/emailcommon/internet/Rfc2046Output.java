/*
 * Serializes a stored email message into a MIME stream, adding multipart/alternative,
 * multipart/related and inline Content-ID parts on top of the inherited Rfc822Output helpers.
 * writeTo writes the top-level headers, loads the body and, when none are passed in, the
 * attachments, then writes either a lone alternative part or a multipart/mixed wrapper around it.
 * writeAlternativeParts emits plain text before HTML and calls getHtmlBodyWithCid, which rewrites
 * attachment content URIs in the HTML to cid: references and so decides whether a related part is
 * needed. All methods share one Writer for headers and the stream beneath it for raw bytes, so the
 * Writer is always flushed before bytes go to the stream.
 */
package com.lge.android.emailcommon.internet;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Base64OutputStream;

import com.lge.android.emailcommon.log.LogUtils;
import com.lge.android.emailcommon.mail.MessagingException;
import com.lge.android.emailcommon.provider.EmailContent;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.apache.james.mime4j.codec.EncoderUtil;

/**
 * Renders a Store-local Message in RFC 2046 MIME format.
 * On top of Rfc822Output, this class provides support for ALTERNATIVE parts, RELATED parts
 * and in-line (Content-ID) attachments.
 */
public class Rfc2046Output extends Rfc822Output {

    /**
     * Removed from stored content IDs when the Content-ID header is built, and prepended when HTML
     * references are rewritten.
     */
    private static final String CONTENT_ID_STRING = "cid:";

	/**
	 * Write a Message, including its headers, in MIME format.
	 *
	 * @param  context
	 * @param  message The message to write
	 * @param  out The stream the message should be written to.
	 * @param  useSmartReply
	 * @param  sendBcc configures whether the BCC header is written.
	 * @param  attachments The attachments to write, or null to load them from the DB
	 * @throws IOException
	 * @throws MessagingException,
	 */

	public static void writeTo(Context context, EmailContent.Message message, OutputStream out,
			boolean useSmartReply, boolean sendBcc, List<EmailContent.Attachment> attachments)
				throws IOException, MessagingException {
		// Delegates with encoding type 0, so body text on the single-part path is base64-encoded.
		writeTo(context, message, out, useSmartReply, sendBcc, attachments, 0);
	}

    // The encoding type decides the body's transfer encoding: 1 is 8bit, anything else base64.
    public static void writeTo(Context context, EmailContent.Message message, OutputStream out,
			boolean useSmartReply, boolean sendBcc, List<EmailContent.Attachment> attachments,
			int forceEncodeBodyText)
				throws IOException, MessagingException {

		// A null message produces no output at all, not even headers.
		if (message == null)
			return;

		// Headers go through the Writer and part bodies go straight to bufferedOutput, and both
		// land in the same 1024-byte buffer, so the output order depends on flushing the Writer
		// before each raw write.
		OutputStream bufferedOutput = new BufferedOutputStream(out,1024);
		Writer writer = new OutputStreamWriter(bufferedOutput);

		// mTimeStamp is treated as epoch milliseconds and formatted with the inherited
		// DATE_FORMAT.
		String date = DATE_FORMAT.format(new Date(message.mTimeStamp));
		writeHeader(writer, "Date", date);
		writeEncodedHeader(writer, "Subject", message.mSubject);

		writeHeader(writer, "Message-ID", message.mMessageId);

		writeAddressHeader(writer, "From", message.mFrom);
		writeAddressHeader(writer, "To", message.mTo);
		writeAddressHeader(writer, "Cc", message.mCc);

        // Each status bit adds its receipt-request header independently, so a message with both
        // 0x400 and 0x800 set carries both headers, each holding the stored From value.
        if ((message.mMessageStatus & 0x400) != 0) {
            writeHeader(writer, "Disposition-Notification-To", message.mFrom);
        }
        if ((message.mMessageStatus & 0x800) != 0) {
            writeHeader(writer, "Return-Receipt-To", message.mFrom);
        }

		// Bcc is written only when the caller asks for it, so the same message can be rendered
		// with or without it.
		if (sendBcc) {
			writeAddressHeader(writer, "Bcc", message.mBcc);
		}
		writeAddressHeader(writer, "Reply-To", message.mReplyTo);

		writeHeader(writer, "MIME-Version", "1.0");

        writeHeader(writer, "X-Priority", "" + message.mPriority);

		// buildBodyText returns a two-element array. Index 0 is used as the plain text and index 1
		// as the HTML, and writeAlternativeParts labels them text/plain and text/html accordingly.
		EmailContent.Body body = EmailContent.Body.restoreBodyWithMessageId(context, message.mId);
		String[] bodyText = buildBodyText(body, useSmartReply);

		// A null list makes this method read the attachments from the database by message id;
		// Arrays.asList wraps the array in a fixed-size list.
		if (attachments == null) {
			EmailContent.Attachment[] attachmentArray = EmailContent.Attachment.
					restoreAttachmentsWithMessageId(context, message.mId);
			attachments = Arrays.asList(attachmentArray);
		}

		// Any attachment makes the message multipart, even one the loop below skips. With no
		// attachments, the else branch writes the alternative part as the whole body, and only
		// that path passes forceEncodeBodyText on.
		boolean multipart = attachments.size() > 0;

		if (multipart) {
            String multipartType = "mixed";
			if (attachments.size() == 1 && (attachments.get(0).mFlags & 1) != 0) {
				multipartType = "mixed";
			}

			// Write the outer multipart header before the body parts
			String multipartBoundary = getNextBoundary();
			writeHeader(writer, "Content-Type", "multipart/" + multipartType + "; boundary=\"" + multipartBoundary +
				"\"");
			// This blank line ends the top-level header block before the first boundary.
			writer.write("\r\n");

			writeBoundary(writer, multipartBoundary, false);

			// A multipart/alternative part is used only when both plain and HTML text are present.
			// If either is empty, the inherited writeTextWithHeaders writes the body and no cid
			// rewriting happens.
			if (TextUtils.isEmpty(bodyText[0]) || TextUtils.isEmpty(bodyText[1])) {
				writeTextWithHeaders(writer, bufferedOutput, bodyText);
			} else {
				writeAlternativeParts(context, writer, bufferedOutput, bodyText, attachments);
			}

			// Only attachments with mFileType 1 or flag bit 1 become top-level parts. An mFileType
			// 2 attachment without that flag appears only inside the related part, and only when
			// at least one HTML reference was rewritten; any other attachment is not written.
			for (EmailContent.Attachment attachment : attachments) {
				// Only attachments of file type 1 or with flag 1 go into the outer multipart
				if (attachment.mFileType == 1 ||
				    (attachment.mFlags & 1) != 0) {
					writeBoundary(writer, multipartBoundary, false);
					writeOneAttachment(context, writer, bufferedOutput, attachment);
					writer.write("\r\n");
				}
			}
			// Passing true writes the closing boundary, which ends the mixed multipart after the
			// body and every selected attachment.
			writeBoundary(writer, multipartBoundary, true);
		} else {
			// If no attachments, write the single body part
			writeAlternativeParts(context, writer, bufferedOutput, bodyText, null, forceEncodeBodyText);
		}

		// Flushing the Writer also flushes bufferedOutput into out. Nothing is closed, so out
		// stays open for the caller.
		writer.flush();
		out.flush();
	}

	/**
	 * Write a single attachment that has been loaded from the DB.
	 *
	 * @param  context
	 * @param  writer A preconfigured Writer object
	 * @param  out The stream the attachment data should be written to
	 * @param  attachment The attachment to write
	 * @throws IOException
	 * @throws MessagingException
	 */
	public static void writeOneAttachment(Context context, Writer writer, OutputStream out,
										  EmailContent.Attachment attachment)
			throws IOException, MessagingException {

		// A missing file name is replaced on the attachment object itself, so the caller sees
		// noName.dat afterwards.
		if (attachment.mFileName == null) attachment.mFileName = "noName.dat";

		String headerName = "Content-Type";
		// The header name length plus 2 (for the colon and space) is passed as the columns already
		// used, e.g. 12 + 2 = 14 for Content-Type; only names that need it are encoded.
		String attEncodedFileName = EncoderUtil.encodeIfNecessary(
				attachment.mFileName, EncoderUtil.Usage.TEXT_TOKEN, headerName.length() + 2);
		writeHeader(writer, "Content-Type",
			attachment.mMimeType + ";\r\n\tname=\"" + attEncodedFileName + "\"");
		// Attachment data is always declared base64 whatever its type, which matches the
		// Base64OutputStream below.
		writeHeader(writer, "Content-Transfer-Encoding", "base64");

		// mFileType 2 gets inline treatment: Content-ID, Content-Description, Content-Location and
		// an inline disposition, all derived from the file name except the ID.
		if(attachment.mFileType == 2) {

			// Any cid: prefix is removed from the stored ID before bracketing, so "cid:img1" and
			// "img1" both give <img1>.
			writeHeader(writer, "Content-ID", "<" + attachment.mContentId.replaceAll(CONTENT_ID_STRING, "") + ">");

			headerName = "Content-Description";
			attEncodedFileName = EncoderUtil.encodeIfNecessary(
					attachment.mFileName, EncoderUtil.Usage.TEXT_TOKEN, headerName.length() + 2);
			writeHeader(writer, "Content-Description", attEncodedFileName);

			headerName = "Content-Location";
			attEncodedFileName = EncoderUtil.encodeIfNecessary(
					attachment.mFileName, EncoderUtil.Usage.TEXT_TOKEN, headerName.length() + 2);
			writeHeader(writer, "Content-Location", attEncodedFileName);

			headerName = "Content-Disposition";
			attEncodedFileName = EncoderUtil.encodeIfNecessary(
					attachment.mFileName, EncoderUtil.Usage.TEXT_TOKEN, headerName.length() + 2);
			// The disposition puts filename and size on continuation lines; size is the stored
			// mSize, not a count of the bytes actually encoded.
			writeHeader(writer, headerName, "inline;\r\n filename=\""+ attEncodedFileName +"\";\r\n size="+
					Long.toString(attachment.mSize));

		} else if ((attachment.mFlags & 1) == 0) {

			headerName = "Content-Disposition";
		    attEncodedFileName = EncoderUtil.encodeIfNecessary(
					attachment.mFileName, EncoderUtil.Usage.TEXT_TOKEN, headerName.length() + 2);

			writeHeader(writer, headerName, "attachment;\r\n filename=\""+ attEncodedFileName +"\";\r\n size="+
					Long.toString(attachment.mSize));
		}
		// This blank line ends the part headers and must precede the data written below.
		writer.append("\r\n");

		// Base64 encode the data
		InputStream in = null;
        try {
			// Data comes from the first available source: in-memory mContentBytes, then the cached
			// file URI, then the content URI. If none of them opens, in stays null.
			if (attachment.mContentBytes != null) {
				in = new ByteArrayInputStream(attachment.mContentBytes);
			} else {
				String cachedFile = attachment.getCachedFileUri();
				if (!TextUtils.isEmpty(cachedFile)) {
					Uri contentUri = Uri.parse(cachedFile);
					try {
						in = context.getContentResolver().openInputStream(contentUri);
					} catch (FileNotFoundException fnfe) {
						// If this fails, fall through to the next block; we will simply attach
						// the original data (below)
						in = null;
						LogUtils.e(LogUtils.TAG,
								"FileNotFoundException while [failed to loadcached file, " +
										"falling back to: %s",
										attachment.getContentUri(), fnfe);
					}
				}
				// This is reached both when no cached file is recorded and when opening it failed.
				if (in == null) {
					String contentUriString = attachment.getContentUri();
					// A FileNotFoundException from this open is not caught here. It goes to the
					// outer handler, which skips both the data and the trailing CRLF.
					if (!TextUtils.isEmpty(contentUriString)) {
						Uri contentUri = Uri.parse(contentUriString);
						in = context.getContentResolver().openInputStream(contentUri);
					}
				}
			}

			// The part headers are still in the Writer's buffer; flushing now places them in out
			// ahead of the encoded bytes.
			writer.flush();
			out.flush();
			if (in != null) {
				// NO_CLOSE lets close() emit the final base64 block and line break without closing
				// out, which later parts still write to.
				Base64OutputStream b64out = new Base64OutputStream(out, Base64.CRLF | Base64.NO_CLOSE);
				IOUtils.copy(in, b64out);
				b64out.close();
			}
			// The CRLF is written even when no source was found, leaving a part with headers and
			// an empty body.
			out.write('\r');
			out.write('\n');
			out.flush();
		} catch (FileNotFoundException fnfe) {
			// A missing content file is only logged, so the message still goes out with this
			// part's headers but no data.
			LogUtils.w(LogUtils.TAG, "FileNotFoundException while [Set input stream and write it out]", fnfe);
		} catch (IOException ioe) {
			LogUtils.e(LogUtils.TAG, "IOException while [Set input stream and write it out]", ioe);
			// Any other read or write failure aborts the whole message by rethrowing it as
			// MessagingException.
			throw new MessagingException("Invalid attachment.", ioe);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ioe) {
					LogUtils.e(LogUtils.TAG, "IOException while [input stream close ]", ioe);
				}
			}
		}
	}

    /**
	 * check cid attachment and replace a url to cid
	 * @param  attachments
	 * @param  bodyText
	 */

    private static boolean getHtmlBodyWithCid(List<EmailContent.Attachment> attachments, String[] bodyText) {
		boolean containCID = false;
		//If inline image exist, check cid case or url case.
    	if (!TextUtils.isEmpty(bodyText[1])) {
			// For every mFileType 2 attachment with a content ID whose content URI occurs in the
			// HTML, all occurrences are replaced by "cid:" + mContentId. bodyText[1] is
			// overwritten in place, so the caller's array holds the rewritten HTML afterwards.
			for (EmailContent.Attachment att : attachments) {
				if ( att.mFileType == 2 &&
					 !TextUtils.isEmpty(att.mContentId)) {
					//current conversation provides cid type inline image.
					String cidString = CONTENT_ID_STRING + att.mContentId;
					//Look for the url type.
					String replaceString = att.getContentUri();
					// Pattern.quote makes the URI match literally, so characters such as '.' or
					// '?' in it are not read as regex syntax.
					if (!TextUtils.isEmpty(replaceString) &&
						!TextUtils.isEmpty(cidString) &&
						bodyText[1].contains(replaceString)) {
						//convert url type to cid.
						String html = bodyText[1].replaceAll(Pattern.quote(replaceString),
								Matcher.quoteReplacement(cidString));
						bodyText[1] = html;
						//Set up related
						containCID = true;
					}
				}
			}
    	}
		// Returns true when at least one reference was rewritten, which makes
		// writeAlternativeParts wrap the HTML in multipart/related.
		return containCID;
	}

	/**
	 * write body with text content type and transfer-encoding.
	 * Encoding type 1 writes the text as 8bit, anything else as base64.
	 * @throws IOException 
	 */
	private static void writeBodyTextContent(Writer writer, String text, OutputStream out,
			String mimetype, int forceEncodeBodyText)
				throws IOException {
		// The charset is always declared as utf-8, matching the getBytes call below.
		writeHeader(writer, "Content-Type", mimetype + ";\r\n   charset=utf-8");

		// Only type 1 sends raw 8bit text, with dot handling for plain text and line folding.
		// Every other value, including the 0 used by the default overloads, base64-encodes.
		if (forceEncodeBodyText == 1) {
			writeHeader(writer, "Content-Transfer-Encoding", "8bit");
			if (mimetype.equalsIgnoreCase("text/plain")) {
				if (text.equals(".")) {
					text = "..";
				} else {
					// Double the dots of lines holding a single dot
					if (text.startsWith(".\n"))
						text = "." + text;
					if (text.endsWith("\n."))
						text = text + ".";
					// A dot is doubled at a leading ".\n" and at a trailing "\n.". If any inner
					// line is a lone dot, every line starting with a dot gets one more, e.g.
					// "a\n.\n.b" becomes "a\n..\n..b".
					if (text.contains("\n.\n"))
						text = text.replace("\n.", "\n..");
				}
			}
			// Folding runs after the dot handling, on the possibly changed text.
			text = MimeUtility.foldBodyText(text);
		} else {	// base64
			writeHeader(writer, "Content-Transfer-Encoding", "base64");
		}
		writer.write("\r\n");

		byte[] textBytes = text.getBytes("UTF-8");
		// Flushing pushes the headers and blank line into out before the body bytes bypass the
		// Writer.
		writer.flush();
		if (forceEncodeBodyText == 1) {
			out.write(textBytes);
		} else { // base64
			// Base64.CRLF makes the encoder break the encoded lines with CRLF instead of LF.
			byte[] base64 = Base64.encode(textBytes, Base64.CRLF);
			out.write(base64);
		}
	}

	/**
	 * Uses encoding type 0, so both texts are base64-encoded; writeTo's multipart branch goes
	 * through this overload.
	 */
	protected static void writeAlternativeParts(Context context, Writer writer, OutputStream out,
							String[] bodyText, List<EmailContent.Attachment> attachments)
			throws IOException, MessagingException {
	    writeAlternativeParts(context, writer, out, bodyText, attachments, 0);
	}

	/**
	 * Writes a multipart/alternative part with plain text first and HTML second, the HTML
	 * optionally nested in multipart/related with inline images. Under MIME, later alternatives
	 * are preferred, so readers able to show HTML pick it.
	 */
	protected static void writeAlternativeParts(Context context, Writer writer, OutputStream out,
							String[] bodyText, List<EmailContent.Attachment> attachments, int forceEncodeBodyText)
									throws IOException, MessagingException {
		boolean containCID = false;
		String text;
		String altboundary = getNextBoundary();
		writeHeader(writer, "Content-Type", "multipart/alternative;\r\n\tboundary=\"" + altboundary + "\"");

		writer.write("\r\n");

		writeBoundary(writer, altboundary, false);

		text = bodyText[0];
		// An empty text still keeps its slot: only a CRLF is written, giving a part without
		// headers.
		if (TextUtils.isEmpty(text)) {
			text = "\r\n";
			writer.write(text);
		} else {
			writeBodyTextContent(writer, text, out, "text/plain", forceEncodeBodyText);
		}
		writer.write("\r\n");
		writeBoundary(writer, altboundary, false);


		//In case outgoing message has attachment.
		if (attachments != null && attachments.size() > 0) {
			// This call may rewrite bodyText[1] in place before the HTML is read below.
			containCID = getHtmlBodyWithCid(attachments, bodyText);
		}
		//If text body has inline images, send a message with related format.
		if (containCID) {
			String inlineboundary = getNextBoundary();
			writeHeader(writer, "Content-Type", "multipart/related;\r\n\tboundary=\"" + inlineboundary + "\"");
			writer.write("\r\n");

			writeBoundary(writer, inlineboundary, false);
			text = bodyText[1];
			if (TextUtils.isEmpty(text)) {
				text = "\r\n";
				writer.write(text);
			} else {
				writeBodyTextContent(writer, text, out, "text/html", forceEncodeBodyText);
			}
			writer.write("\r\n");

			// Once any single reference has matched, every inline attachment with a content ID is
			// added here, including ones whose URI was not found in the HTML.
			for (EmailContent.Attachment att : attachments) {
				if ( att.mFileType == 2 &&
					 !TextUtils.isEmpty(att.mContentId)) {
					//current conversation provides cid type inline image.
					writeBoundary(writer, inlineboundary, false);
					writeOneAttachment(context, writer, out, att);
					writer.write("\r\n");
				}
			}
			writer.write("\r\n");
			writeBoundary(writer, inlineboundary, true);
		}
		else {
			// If not containing cid, write the body content.
			text = bodyText[1];
			if (TextUtils.isEmpty(text)) {
				text = "\r\n";
				writer.write(text);
			} else {
				writeBodyTextContent(writer, text, out, "text/html", forceEncodeBodyText);
			}
		}
		writer.write("\r\n");
		// The alternative boundary is closed only after the related part, if any, so the related
		// part nests inside the alternative.
		writeBoundary(writer, altboundary, true);
		writer.write("\r\n");
	}
}
