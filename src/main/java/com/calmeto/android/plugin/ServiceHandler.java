/*
 * Dispatches messages to the service it was created with, turning message codes and bundle extras
 * into update prompts, error dialogs or user-check results. Messages are dropped once the handling
 * thread is interrupted or the service is finishing.
 */
package com.calmeto.android.plugin;

import android.os.Handler;
import android.os.Message;

import com.calmeto.android.plugin.error.PluginError;

final class ServiceHandler
  extends Handler
{
  final YeepayService service;
  
  ServiceHandler(YeepayService service) { this.service = service;}
  
  @Override
public final void handleMessage(Message message)
  {
    if ((Thread.currentThread().isInterrupted()) || (this.service.isFinishing())) {
      return;
    }
    switch (message.what)
    {
    // Sets forceUpdate before showing the prompt, so the dialog can read it. A missing "force"
    // extra defaults to false.
    case -1: 
      String name = message.getData().getString("name");
      int size = message.getData().getInt("size");
      int ver = message.getData().getInt("ver");
      this.service.forceUpdate = message.getData().getBoolean("force");
      this.service.showServiceUpdate(ver, name, size);
      break;
    case 3: 
    {
      PluginError error = new PluginError(-1002, 19, null, "验证用户信息失败，请稍后再试", "关闭");
      this.service.showError(error);
      break;
    }
    case 4: 
    {
      // Same error code as case 3, but the dialog text comes from the "msg" extra.
      PluginError error = new PluginError(-1002, 22, null, message.getData().getString("msg"), "关闭");
      this.service.showError(error);
      break;
    }
    case 2: 
      boolean isMember = message.getData().getBoolean("isMember");
      boolean isBind = message.getData().getBoolean("isBind");
      // The result is ignored unless a user check is still in progress, so a late reply has no
      // effect.
      if (this.service.isCheckingUser()) {
        this.service.onUserChecked(isMember, isBind);
      }
      break;
    }
  }
}
