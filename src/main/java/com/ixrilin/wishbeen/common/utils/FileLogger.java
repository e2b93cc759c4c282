/*
 * Writes debug trace lines to rotating text files on external storage through java.util.logging.
 * The static initializer builds the logger only on debug builds and attaches a FileHandler whose
 * formatter puts the current time in front of each message. v() then logs a class name and a
 * function name at INFO. If the build is not a debug build, or the handler cannot be created,
 * logger stays null and v() does nothing.
 */
package com.ixrilin.wishbeen.common.utils;

import android.os.Environment;

import com.ixrilin.wishbeen.common.BaseWishBeenApplication;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * 디버그용 파일로거
 *
 * 날짜가 붙는 시간 형식은 "MM-dd HH:mm:ss"이다.
 */
public class FileLogger
{
	// 한 파일의 용량이 0.5MB 넘으면 새로운 파일이 생긴다.
	private static final int LOG_FILE_SIZE_LIMIT = 0x80000;

	// 최대 두개까지
	private static final int LOG_FILE_MAX_COUNT = 2;

	// 파일명의 포멧은 "외부저장소/FileLog로거번호.txt" 이다.
	private static final String LOG_FILE_NAME = "FileLog%g.txt";

	// 시간 형식을 만들기 위해 필요한것들
	private static final SimpleDateFormat formatter = new SimpleDateFormat("########## MM-dd HH:mm:ss: ", Locale.getDefault());
	/**
	 * One Date instance is reused by the formatter below and is set to the current time before
	 * each record is formatted.
	 */
	private static final Date date = new Date();

	private static Logger logger;

	static
	{
		if (Utils.isDebugBuild(BaseWishBeenApplication.context))
		{
			try
			{
				// ex) "/sdcard/FileLog0.txt"
				String fullFileName = Environment.getExternalStorageDirectory() + File.separator + LOG_FILE_NAME;
				// %g is replaced by the generation number, so the two files rotate as FileLog0.txt
				// and FileLog1.txt, and the final true appends to files that already exist.
				FileHandler newHandler = new FileHandler(fullFileName, LOG_FILE_SIZE_LIMIT, LOG_FILE_MAX_COUNT, true);
				newHandler.setFormatter(new Formatter() {

					@Override
					public String format(LogRecord record)
					{
						date.setTime(System.currentTimeMillis());
						StringBuilder formedText = new StringBuilder(80);
						formedText.append(formatter.format(date));
						formedText.append(record.getMessage());
						return formedText.toString();
					}
				});

				logger = Logger.getLogger(FileLogger.class.getName());
				logger.addHandler(newHandler);
				logger.setLevel(Level.ALL);
				logger.setUseParentHandlers(false);
			}
			catch (IOException e)
			{
				// 개발할때 파일핸들러를 만드는게 가능한지 여부를 테스트 하세요.
			}
		}
	}

	public static void v(String className, String funcName)
	{
		if(logger != null)
		{
			logger.log(Level.INFO, String.format("%s : %s\n", className, funcName));
		}
	}
}
