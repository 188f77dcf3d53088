package com.LanmeLia.alainmall2;

import com.arialyy.aria.core.scheduler.AptNormalTaskListener;
import com.arialyy.aria.core.task.DownloadTask;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

// The download listener proxy that Aria's annotation processor makes for CommonUseWeb's @Download methods (kept as a
// source because the processor is off); Aria finds it by the name CommonUseWeb$$DownloadListenerProxy.
public final class CommonUseWeb$$DownloadListenerProxy extends AptNormalTaskListener<DownloadTask> {

  private CommonUseWeb obj;

  private Map<String, Set<String>> keyMapping = new HashMap<>();

  @Override
  public void onTaskComplete(DownloadTask task){
    // 1. 如果keyMapping中的集合为空，则直接回调
    // 2. 如果keyMapping中的集合不为空，则检测集合中是否包含subKey
    // 3. 如果集合中包含subKey，则回调
    Set<String> set1 = keyMapping.get("taskComplete");
    if(set1 != null){
      if(set1.contains(task.getKey())){
        obj.taskComplete(task);
      }
    }else{
      obj.taskComplete(task);
    }

  }
  @Override
  public void onTaskRunning(DownloadTask task){
    // 1. 如果keyMapping中的集合为空，则直接回调
    // 2. 如果keyMapping中的集合不为空，则检测集合中是否包含subKey
    // 3. 如果集合中包含subKey，则回调
    Set<String> set1 = keyMapping.get("running");
    if(set1 != null){
      if(set1.contains(task.getKey())){
        obj.running(task);
      }
    }else{
      obj.running(task);
    }

  }

  @Override
  public void setListener(Object object) {
    obj = (CommonUseWeb) object;
  }
}
