/*
 * Checks TmeLog's file output, with rolling and switching off, and GameConfigFileUtil's lookup of
 * connection settings. In that lookup, a value from the game's config file wins over the shipped
 * one. tearDown turns file logging and the logger off, because these are static settings that
 * would otherwise carry over into other tests.
 */
package com.tencent.tme.live.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.tme.live.appender.LogAppender;
import com.tencent.tme.live.appender.RollingFileAppender;
import com.tencent.tme.live.config.AppConfig;
import com.tencent.tme.live.emoji.GameConfigFileUtil;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Job 7: the SDK's log file, its config files and preferences. */
@RunWith(RobolectricTestRunner.class)
public class LogConfigTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        TmeLog.fileLogEnabled = false;
        TmeLog.setEnabled(false);
    }

    @Test
    public void logsGoToARollingFileOnlyWhileEnabled() throws Exception {
        TmeLog.fileLogEnabled = true;
        // Log lines go to tme_sdk.txt in this directory; each line has the form LEVEL tag: message
        // followed by a newline.
        TmeLog.logDirectory = tmp.getRoot().getPath();
        TmeLog.setEnabled(true);
        TmeLog.info("Live", "first line");
        TmeLog.debug("Live", "second line");
        File log = new File(tmp.getRoot(), "tme_sdk.txt");
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("INFO Live: first line\n"));
        assertTrue(text, text.contains("DEBUG Live: second line\n"));

        // Lowers the rolling appender's limit to 10 bytes, so the next write rolls the file. The
        // full file moves to tme_sdk.txt.1, and tme_sdk.txt is left empty.
        for (LogAppender appender : TmeLog.logger.appenders) {
            if (appender instanceof RollingFileAppender) {
                ((RollingFileAppender) appender).maxFileSize = 10;
            }
        }
        TmeLog.warn("Live", "third line");
        assertTrue(new File(tmp.getRoot(), "tme_sdk.txt.1").exists());
        assertEquals(0, log.length());

        // With the logger disabled, nothing more reaches the file.
        TmeLog.setEnabled(false);
        TmeLog.info("Live", "not written");
        assertFalse(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("not written"));
    }

    @Test
    public void theGamesConfigFileWinsOverTheShippedOne() throws Exception {
        // The lookup reads config/tme_config.json under gameBean.resourcePath, so the context and
        // game bean are set first.
        AppConfig.context = RuntimeEnvironment.getApplication();
        AppConfig.gameBean = new com.tencent.tme.live.framework.common.GameBean();
        AppConfig.gameBean.resourcePath = tmp.getRoot().getPath();
        new File(tmp.getRoot(), "config").mkdirs();
        Files.write(new File(tmp.getRoot(), "config/tme_config.json").toPath(),
                "{\"conn_http_2\":\"game.host\"}".getBytes(StandardCharsets.UTF_8));
        // Drops any cached config so the file written above is read.
        GameConfigFileUtil.dynamicConfig = null;
        assertEquals("game.host", GameConfigFileUtil.getConnConfigValue("http", 2));
        // path 1 is not in the game's file, so the shipped value tmelive is used. A key found in
        // neither source, such as path 9, gives an empty string.
        assertEquals("tmelive", GameConfigFileUtil.getConnConfigValue("path", 1));
        assertEquals("", GameConfigFileUtil.getConnConfigValue("path", 9));
    }
}
