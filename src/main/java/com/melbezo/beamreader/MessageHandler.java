package com.melbezo.beamreader;

import android.os.Handler;
import android.os.Message;

class MessageHandler extends Handler
{
	public void handleMessage(Message message)
    {
		TaskParams params = (TaskParams)message.obj;
        // Code 1 finishes with the first parameter, 2 reports progress, 3 runs onCancelled; other
        // codes are ignored.
        switch(message.what)
        {
        case 1:
            params.task.publishResult(params.params[0]);
            break;
        case 2:
            params.task.onProgress(params.params);
            break;
        case 3:
            params.task.onCancelled();
            break;
        }
    }
}
