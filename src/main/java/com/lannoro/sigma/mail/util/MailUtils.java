/*
 * String helpers for mail handling: splitting and parsing addresses, making message ids and
 * addresses, cleaning subjects, building a participant key, validating addresses, picking colour
 * and file-type icon resources, and pointing inline-image cid references at local files. Each
 * method is static and independent, except that parseNameAndEmail uses stripAngleBrackets, and
 * replaceInlineImages calls replaceCidWithUri once per attachment.
 */
package com.lannoro.sigma.mail.util;

import android.net.Uri;
import android.text.TextUtils;

import com.lannoro.sigma.R;
import com.lannoro.sigma.mail.model.MailFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MailUtils {

	/**
	 * Anchored at the start and repeatable, with an ASCII or full-width colon. For example "Re:
	 * Fwd：hello" loses both prefixes and leaves "hello", while "hello re: x" is left unchanged.
	 */
	static final Pattern replyPrefixPattern = Pattern.compile(
			"(?i)^((re|fw|fwd|aw|wg|答复|答復|转发|转寄|轉發|FW|回复|回復|回覆|轉寄)(:|：)\\s*)+",
			Pattern.CASE_INSENSITIVE);

	/**
	 * 按逗号拆分地址
	 * @param addressesStr
	 * @return
	 */
	public static List<String> splitAddresses(String addressesStr) {
		List<String> splitedAddresses = null;
		if (addressesStr.contains(",")) {
			splitedAddresses = new ArrayList<>();
			String[] addresses = addressesStr.split(",");
			for (String address : addresses) {
				splitedAddresses.add(address);
			}
		} else {
			// Arrays.asList returns a fixed-size list, so callers that add or remove on a
			// single-address result get UnsupportedOperationException. The comma branch returns a
			// growable ArrayList instead.
			splitedAddresses = Arrays.asList(addressesStr);
		}
		return splitedAddresses;
	}

	/**
	 * 生成消息id
	 * @return
	 */
	public static String generateMessageId() {
		// Appends the 36-character hyphenated UUID text to "sigma-".
		return "sigma-" + UUID.randomUUID();
	}

	/**
	 * 生成随机邮箱地址，不使用传入的名字
	 * @param userName
	 * @return
	 */
	public static String generateAddress(String userName) {
		return generateRandomEmail();
	}

	/**
	 * 生成一个随机邮箱地址
	 * @return
	 */
	public static String generateRandomEmail() {
		StringBuffer sb = new StringBuffer();
		// Gives 32 hex characters from a random UUID, followed by the fixed domain by which
		// MailAccountSync recognises app-made Message-IDs.
		sb.append(UUID.randomUUID().toString().replace("-", "")).append("@sigma.com");
		return sb.toString();
	}

	/**
	 * 移除以 re, fw, aw 等开头的邮件标题前缀
	 * @param subject
	 * @return
	 */
	public static String stripReplyPrefix(String subject) {
		return TextUtils.isEmpty(subject) ? "" : replyPrefixPattern.matcher(subject).replaceAll("");
	}

	/**
	 * 移除<>
	 * @param text
	 * @return
	 */
	public static String stripAngleBrackets(String text) {
		// Removes every "<" and ">" anywhere in the text, not just at the ends.
		return text.replace("<", "").replace(">", "");
	}
	
	
	/**
	 * 将发件人、收件人和抄送 去重后排序
	 * @param from
	 * @param to
	 * @param cc
	 * @return - 以&连接的去重排序后的地址
	 */
	public static String joinUniqueSorted(String from, List<String> to, List<String> cc) {
		List<String> addresses = new ArrayList<>();

		// from goes in first without a duplicate check, and to and cc entries are skipped when
		// already present. The same set of participants therefore gives the same key in any order,
		// e.g. from "b@x", to ["a@x", "b@x"] gives "a@x&b@x".
		addresses.add(from);

		if (to != null && to.size() > 0) {
			for (String each : to) {
				if (!addresses.contains(each)) {
					addresses.add(each);
				}
			}
		}

		if (cc != null && cc.size() > 0) {
			for (String each : cc) {
				if (!addresses.contains(each)) {
					addresses.add(each);
				}
			}
		}

		if (addresses.isEmpty()) {
			return "";
		}

		// Natural String order, which is case-sensitive, so "B@x" sorts before "a@x".
		Collections.sort(addresses);

		return TextUtils.join("&", addresses);
	}

	/**
	 * 拆分出姓名和邮箱地址
	 * @param rawEmailString
	 * @return
	 */
	public static String[] parseNameAndEmail(String rawEmailString) {
		String[] nameAndEmail = new String[2];
		String name = null;
		String email = null;
		if (rawEmailString != null) {
			String[] components = rawEmailString.trim().split(" +<");
			email = stripAngleBrackets(components[components.length - 1]);

			if (components.length == 1) {
				name = email.indexOf("@") != -1 ? email.substring(0, email.indexOf("@")) : "Null";
			} else {
				name = components[0].replace("\"", "");

			}
		} else {
			name = "Null";
			email = "Null";
		}
		nameAndEmail[0] = name;
		nameAndEmail[1] = email;
		return nameAndEmail;
	}

	/**
	 * 验证邮箱格式
	 * @param email
	 * @return
	 */
	public static boolean isValidEmail(String email) {

		boolean isValidEmail = false;
		if (email != null && !"".equals(email)) {
			String emailRegExp = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
			Pattern pattern = Pattern.compile(emailRegExp);
			Matcher matcher = pattern.matcher(email);
			if (matcher.matches()) {
				isValidEmail = true;
			}
		}

		return isValidEmail;

	}

	/**
	 * 按下标获取背景颜色
	 * @param value 下标
	 * @return 颜色
	 */
	public static int getColor(int value) {
		int[] colors = { R.color.piv_bg_1, R.color.piv_bg_2, R.color.piv_bg_3, R.color.piv_bg_4 };
		// Valid indexes are 0 to 3; anything else throws ArrayIndexOutOfBoundsException. The value
		// returned is a colour resource id, not a resolved colour.
		return colors[value];
	}

	/**
	 * 获取聊天文件Icon
	 * @param fileName
	 * @return
	 */
	public static int getChatFileIcon(String fileName) {
		int iconRes = R.drawable.chatfile_icon_others;
		if (!TextUtils.isEmpty(fileName)) {
			// Each test is a substring check on the lowercased name, and the first match wins.
			// "pdf_notes.pptx" therefore gets the PDF icon, and "doc" or "xls" names without the x
			// fall back to the others icon.
			String fileNameToLowerCase = fileName.toLowerCase();
			if (fileNameToLowerCase.contains("xlsx")) {
				iconRes = R.drawable.chatfile_icon_excel;
			} else if (fileNameToLowerCase.contains("pdf")) {
				iconRes = R.drawable.chatfile_icon_pdf;
			} else if (fileNameToLowerCase.contains("ppt")) {
				iconRes = R.drawable.chatfile_icon_ppt;
			} else if (fileNameToLowerCase.contains("rmvb") || fileNameToLowerCase.contains("avi") || fileNameToLowerCase.contains("flv")
					|| fileNameToLowerCase.contains("mpvg") || fileNameToLowerCase.contains("wmv") || fileNameToLowerCase.contains("3gp") || fileNameToLowerCase.contains("mp4")) {
				iconRes = R.drawable.chatfile_icon_video;
			} else if (fileNameToLowerCase.contains("docx")) {
				iconRes = R.drawable.chatfile_icon_word;
			} else if (fileNameToLowerCase.contains("zip")) {
				iconRes = R.drawable.chatfile_icon_zip;
			} else if (fileNameToLowerCase.contains("png") || fileNameToLowerCase.contains("JPG") || fileNameToLowerCase.contains("jpg") || fileNameToLowerCase.contains("jpeg")) {
				iconRes = R.drawable.chatfile_icon_img;
			} else if (fileNameToLowerCase.contains("mp3") || fileNameToLowerCase.contains("MP3") || fileNameToLowerCase.contains("m4a") || fileNameToLowerCase.contains("aac")
					|| fileNameToLowerCase.contains("wma")) {
				iconRes = R.drawable.chatfile_icon_music;
			}
		}
		return iconRes;
	}

	/**
	 * 获取下载文件Icon
	 * @param fileName
	 * @return
	 */
	public static int getDownloadFileIcon(String fileName) {
		// An empty or null name keeps the chat "others" icon, while a non-empty unmatched name
		// gets download_icon_others.
		int iconRes = R.drawable.chatfile_icon_others;
		if (!TextUtils.isEmpty(fileName)) {
			String fileNameToLowerCase = fileName.toLowerCase();
			if (fileNameToLowerCase.contains("xlsx")) {
				iconRes = R.drawable.download_icon_excel;
			} else if (fileNameToLowerCase.contains("pdf")) {
				iconRes = R.drawable.download_icon_pdf;
			} else if (fileNameToLowerCase.contains("ppt")) {
				iconRes = R.drawable.download_icon_ppt;
			} else if (fileNameToLowerCase.contains("rmvb") || fileNameToLowerCase.contains("avi") || fileNameToLowerCase.contains("flv")
					|| fileNameToLowerCase.contains("mpvg") || fileNameToLowerCase.contains("wmv") || fileNameToLowerCase.contains("3gp") || fileNameToLowerCase.contains("mp4")) {
				iconRes = R.drawable.download_icon_video;
			} else if (fileNameToLowerCase.contains("docx")) {
				iconRes = R.drawable.download_icon_word;
			} else if (fileNameToLowerCase.contains("zip")) {
				iconRes = R.drawable.download_icon_zip;
			} else if (fileNameToLowerCase.contains("png") || fileNameToLowerCase.contains("JPG") || fileNameToLowerCase.contains("jpg") || fileNameToLowerCase.contains("jpeg")) {
				iconRes = R.drawable.download_icon_img;
			} else if (fileNameToLowerCase.contains("mp3") || fileNameToLowerCase.contains("MP3") || fileNameToLowerCase.contains("m4a") || fileNameToLowerCase.contains("aac")
					|| fileNameToLowerCase.contains("wma")) {
				iconRes = R.drawable.download_icon_music;
			} else {
				iconRes = R.drawable.download_icon_others;
			}
		}
		return iconRes;
	}

	/**
	 * 使用内嵌图片替换Cid
	 * @param body  正文
	 * @param attachments
	 * @return
	 */
	public static String replaceInlineImages(String body, List<MailFile> attachments) {
		// attachments must be non-null. Each entry's cid is replaced in turn, so later
		// replacements see the body already rewritten by earlier ones.
		for (int i = 0; i < attachments.size(); i++) {
			String contentID = attachments.get(i).getContentID();
			String filePath = attachments.get(i).getFilePath();
			body = replaceCidWithUri(body, contentID, filePath);
		}
	      //移除crossorigin="anonymous"属性
        body=body.replace("crossorigin=\"anonymous\"","");
        //移除display: none;样式
        body=body.replace("display: none;","");
		return body;
	}

	/**
	 * 替换Cid
	 * @param body 正文
	 * @param contentID 内联图片Cid
	 * @param filePath 内联图片存储路径
	 * @return
	 */
	public static String replaceCidWithUri(String body, String contentID, String filePath) {
		File invitationImage = new File(filePath);
		Uri invitationFileUri = Uri.fromFile(invitationImage);
		return body.replace("cid:" + contentID + "\"", invitationFileUri + "\"").toString();
	}


}
