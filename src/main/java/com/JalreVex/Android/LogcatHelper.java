/*
 * The singleton chooses the log directory, keeps the previous log as a backup, and runs a
 * LogThread on a new thread that reads output from a logcat command and appends each matching line
 * with a timestamp. startRecordLog must set logPath before starting the thread. stopRecordLog only
 * clears a flag that the thread checks between lines. The backup copy is made on the calling
 * thread before logging starts.
 */
package com.JalreVex.Android;

import android.app.Activity;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes this process's logcat lines to Game.Log under <storage>/JalreVex/<package name>. The
 * previous log is kept as GamePre.Log.
 */
public class LogcatHelper
{
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static LogcatHelper INSTANCE = null;
    private String logFileName = "Game.Log";
    private String backupFileName = "GamePre.Log";
    private String logPath;

    private LogThread logThread;

    private LogcatHelper()
    {
    }

    public static LogcatHelper getInstance()
    {
        if (INSTANCE == null)
        {
            INSTANCE = new LogcatHelper();
        }
        return INSTANCE;
    }

    public void startRecordLog(Activity activity)
    {
        String savePath = "";
        // External storage is used when mounted; otherwise the app's own files directory.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            savePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        else
        {
            // 如果SD卡不存在或无法使用，则使用内置存储文件夹
            savePath = activity.getFilesDir().getAbsolutePath();
        }
        // For a package named p the directory becomes <root>/JalreVex/p.
        savePath = savePath.concat("/JalreVex/" + activity.getPackageName());

        File savedir = new File(savePath);
        if (!savedir.exists())
        {
            savedir.mkdirs();
        }

        File logFile = new File(savePath, logFileName);
        // The old log is copied to the backup and then deleted, so each start begins with an empty
        // file and the backup holds only the previous run.
        if (logFile.exists())
        {
            savePreLogFile(savePath);
            logFile.delete();
        }

        try
        {
            Log.e("Logcathelper", logFile.getAbsolutePath()); // 打印出日志路径

            logFile.createNewFile();
            // The log thread opens logPath, so it must hold the full path before the thread
            // starts.
            this.logPath = logFile.getAbsolutePath();

            // stopRecordLog nulls the thread object, so the next start after a stop creates a
            // fresh LogThread with isRunning set to true.
            if (logThread == null)
                logThread = new LogThread(android.os.Process.myPid());
            new Thread(logThread).start();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public void stopRecordLog()
    {
        if (logThread != null)
        {
            // readLine blocks, so the thread sees the cleared flag only after the next line
            // arrives or the stream ends.
            logThread.stopLogs();
            logThread = null;
        }
    }

    private class LogThread implements Runnable
    {
        private int mPID;
        private boolean isRunning = true;

        public LogThread(int PID)
        {
            mPID = PID;
        }

        public void stopLogs()
        {
            isRunning = false;
        }

        public String getDateFormatStr()
        {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            return dateFormat.format(new Date(System.currentTimeMillis()));
        }

        @Override
        public void run()
        {
            BufferedReader br = null;
            FileOutputStream fos = null;
            Process proc = null;

            try
            {
                // Opened in append mode; the file was just recreated empty by startRecordLog.
                fos = new FileOutputStream(new File(logPath), true);

                proc = Runtime.getRuntime().exec("logcat | grep \"(" + mPID
                                                 + ")\"");
                br = new BufferedReader(new InputStreamReader(
                        proc.getInputStream()));

                while (isRunning)
                {
                    // A null line means the command's output has ended, which also ends the loop.
                    String line = br.readLine();
                    if (line == null)
                    {
                        break;
                    }
                    // Checked again after the blocking read, so a line that arrives after stopLogs
                    // is not written.
                    if (!isRunning)
                    {
                        break;
                    }
                    if (line.length() == 0)
                    {
                        continue;
                    }
                    // Only lines containing the PID digits are written, each prefixed with a
                    // "yyyy-MM-dd HH:mm:ss" stamp and two spaces.
                    if (fos != null && line.contains(String.valueOf(mPID)))
                        fos.write((getDateFormatStr() + "  " + line + "\n").getBytes());
                }

            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            finally
            {
                // Destroying the process stops the logcat command once the loop exits for any
                // reason.
                if (proc != null)
                    proc.destroy();
                if (br != null)
                    try
                    {
                        br.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                if (fos != null)
                    try
                    {
                        fos.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
            }
        }
    }

    /**
     * Copies the log line by line into the backup file. FileWriter truncates any older backup, and
     * every line ends with the platform newline.
     */
    private void savePreLogFile(String savePath)
    {
        BufferedReader br = null;
        BufferedWriter writer = null;
        try
        {
            br = new BufferedReader(new FileReader(new File(savePath, logFileName)));
            writer = new BufferedWriter(new FileWriter(new File(savePath, backupFileName)));

            String content = null;
            while ((content = br.readLine()) != null)
            {
                writer.write(content);
                writer.newLine();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (br != null)
            {
                try
                {
                    br.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            if (writer != null)
            {
                try
                {
                    writer.flush(); // 将流强制输出
                    writer.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
}
