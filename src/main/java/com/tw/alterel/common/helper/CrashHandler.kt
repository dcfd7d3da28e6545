/*
 * Acts as an uncaught-exception handler once init has stored the application context and the
 * previous default handler. On a crash it shows a toast on its own looper thread and writes the
 * message and stack frames to a timestamped file under the external cache directory. It then waits
 * a second and exits the process. If writing the file fails, the exception goes to the previous
 * handler.
 */
package com.tw.alterel.common.helper

import android.content.Context
import android.os.Looper
import android.widget.Toast
import java.io.File
import java.io.FileWriter
import java.lang.Thread.UncaughtExceptionHandler

class CrashHandler : UncaughtExceptionHandler{
    private var mDefaultHandler: UncaughtExceptionHandler? = null
    private lateinit var mContext: Context

    companion object{
        @Volatile
        private  var instance:CrashHandler? = null

        /**
         * Double-checked locking: the volatile field lets the unlocked null check see a fully
         * built instance, and the lock ensures only one is created.
         */
        fun getInstance():CrashHandler{
            if (instance==null){
                synchronized(this){
                    if (instance == null){
                        instance = CrashHandler()
                    }
                }
            }
            return instance as CrashHandler
        }

    }

    fun init(context: Context){
        mContext = context.applicationContext
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler()
    }


    override fun uncaughtException(t: Thread, e: Throwable) {
        if (!handleException(e)){
            mDefaultHandler?.uncaughtException(t,e)
        }else{
            try {
                // The pause gives the toast thread time to show its message before the process
                // ends.
                Thread.sleep(1000)
            }catch (ex:InterruptedException){
                ex.printStackTrace()
            }
            System.exit(1)
        }

    }

    /**
     * 处理异常
     */
    private fun handleException(e:Throwable):Boolean{
        // A toast needs a looper, so this thread gets one with Looper.prepare, and loop keeps the
        // thread alive while the message is displayed.
        Thread(Runnable {
            kotlin.run {
                Looper.prepare()
                Toast.makeText(mContext,"很抱歉，程序出现异常，即将退出",Toast.LENGTH_SHORT).show()
                Looper.loop()
            }

        }).start()
        return saveCrashInfoToFile(e)
    }

    private fun saveCrashInfoToFile(e: Throwable):Boolean{
        val fileName = "clearmaster${System.currentTimeMillis()}.txt"
        val path = "${mContext.externalCacheDir}/clearmasterlog/"
        val file = File(path)
        if (!file.exists()) file.mkdirs()
        var writer: FileWriter? = null

        try {
            writer = FileWriter("$path$fileName")
            val elements = e.stackTrace
            writer.write("${e.message}\n")
            for (i in elements.indices){
                val frameFileName = elements[i].fileName
                val className = elements[i].className
                val methodName = elements[i].methodName
                writer.write("file:$frameFileName class:$className method:$methodName line:${elements[i].lineNumber}\n")
            }
            return true
        }catch (ex:Exception){
            ex.printStackTrace()
        }finally {
            writer?.close()
        }
        return false
    }
}
