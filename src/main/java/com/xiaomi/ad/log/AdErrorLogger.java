/*
 * Builds a fixed-width text block from a tag id and an IAdError, then writes it through
 * ZeusLog.error under that tag id, adding the throwable when one is given. logError hands the work
 * to AsyncExecutors.SINGLE_THREAD_EXECUTOR. formatBlock turns each piece of text into one or more
 * rows framed by PAD_CHAR.
 */
package com.xiaomi.ad.log;

import android.text.TextUtils;

import com.miui.zeus.log.ZeusLog;
import com.miui.zeus.utils.executor.AsyncExecutors;
import com.miui.zeus.utils.task.SafeRunnable;
import com.xiaomi.ad.api.IAdError;

import java.lang.reflect.InvocationTargetException;

public class AdErrorLogger {
    private static final int LINE_WIDTH = 50;
    private static final char PAD_CHAR = '+';
    private static final String TAG_FORMAT = "the tag id is [ %s ]";
    private static final String ERROR_CODE_FORMAT = "the error code is [ %s ]";

    public static void logError(String tagId, IAdError error){
        logError(tagId,error,null);
    }
    
    public static void logError(String tagId, IAdError error, Throwable throwable){
        // Formatting and logging both happen inside the submitted SafeRunnable, so the text is
        // built when the executor runs it.
        AsyncExecutors.SINGLE_THREAD_EXECUTOR.execute(new SafeRunnable(tagId,"") {
            @Override
            protected void execute() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
                StringBuffer sb = new StringBuffer();
                // An empty string yields one solid row of 50 '+' characters, which frames the
                // block at the top and bottom.
                sb.append(formatBlock(""));
                sb.append(formatBlock(String.format(TAG_FORMAT,tagId)));
                sb.append(formatBlock(String.format(ERROR_CODE_FORMAT,error.getErrorId())));
                // A null or empty message also becomes a solid '+' row, because formatBlock treats
                // both as length 0.
                sb.append(formatBlock(error.getErrorMessage()));
                sb.append(formatBlock(""));
                if(throwable == null) {
                    ZeusLog.error(tagId, sb.toString());
                }else{
                    ZeusLog.error(tagId, sb.toString(),throwable);
                }
            }
        });
    }
    
    // Lays the text out in a block padded with PAD_CHAR, LINE_WIDTH characters per row.
    private static String formatBlock(String content){
        StringBuffer sb = new StringBuffer();
        int length = TextUtils.isEmpty(content) ? 0 : content.length();
        // Each row holds LINE_WIDTH-2 = 48 characters between its borders. For length 3:
        // (2/48+1)*50 = 50 cells, which is one row. For length 49: (48/48+1)*50 = 100, which is
        // two rows. For length 0: (-1/48+1)*50 = 50, because Java division truncates toward zero.
        int pad = ((length-1)/(LINE_WIDTH-2)+1)*LINE_WIDTH;
        for(int i = 0; i < pad; i++){
            if(i % LINE_WIDTH == 0 || i % LINE_WIDTH == LINE_WIDTH -1 || length == 0){
                sb.append(PAD_CHAR);
            }else{
                int iRow = i / LINE_WIDTH;
                // Maps a cell to a text index. Row 1, cell 1 gives 0 + 48 = 48, which is the 49th
                // character.
                int iColumn = i % LINE_WIDTH - 1 + iRow*(LINE_WIDTH-2);
                if(iColumn < length){
                    sb.append(content.charAt(iColumn));
                }else{
                    sb.append(" ");
                }
            }
            if(i % LINE_WIDTH == LINE_WIDTH -1 ){
                sb.append("\n");
            }
        }
        return sb.toString();
    }
}
