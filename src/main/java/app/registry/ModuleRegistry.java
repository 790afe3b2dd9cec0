/*
 * Process-wide registry that finds androidx.startup Initializer classes named in a metadata Bundle
 * and creates each one once with the application context. registerModules collects the classes,
 * then initialize walks each class's dependencies() depth-first, creating dependencies before
 * their dependents. Every created result is cached in components, so a shared dependency is
 * created only once. A set of classes currently being initialized is passed through the recursion
 * to detect cycles.
 */
package app.registry;

import android.content.Context;
import android.os.Bundle;
import android.os.Trace;

import app.errors.MessageException;

import androidx.startup.Initializer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public final class ModuleRegistry {
   public static final Object initLock = new Object();
   /**
    * volatile so that the double-checked test in getInstance sees a fully constructed registry
    * from another thread.
    */
   public static volatile ModuleRegistry instance;
   public final Context context;
   public final HashMap components;
   public final HashSet moduleClasses;

   public ModuleRegistry(Context context) {
      // Only the application context is kept, and every module's create receives it.
      this.context = context.getApplicationContext();
      this.moduleClasses = new HashSet();
      this.components = new HashMap();
   }

   /**
    * The context is used only by the call that creates the instance. Later calls return the
    * existing registry whatever context they pass.
    */
   public static ModuleRegistry getInstance(Context context) {
      if(instance == null) {
         Object lock = initLock;
         synchronized(lock) {
            if(instance == null) {
               instance = new ModuleRegistry(context);
            }
         }
      }

      return instance;
   }

   public final Object initialize(Class component, HashSet initializing) {
      boolean tracing = androidx.tracing.Trace.isEnabled();
      try {
         if(tracing) {
            Trace.beginSection(component.getSimpleName());
         }

         // For example, if A depends on B and B on A: initialize(A) adds A, recurses into B, B
         // recurses into A, finds A in the set, and throws here.
         if(initializing.contains(component)) {
            throw new IllegalStateException("Cannot initialize " + component.getName() + ". Cycle detected.");
         }

         Object result;
         if(!this.components.containsKey(component)) {
            initializing.add(component);
            try {
               Initializer module = (Initializer)component.getDeclaredConstructor().newInstance();
               List dependencies = module.dependencies();
               if(!dependencies.isEmpty()) {
                  for(Class dependency : (List<Class>)dependencies) {
                     if(!this.components.containsKey(dependency)) {
                        this.initialize(dependency, initializing);
                     }
                  }
               }

               result = module.create(this.context);
               initializing.remove(component);
               this.components.put(component, result);
            } catch (Throwable e) {
               // Every failure leaves here wrapped in MessageException(1, e), including a cycle
               // exception thrown by a nested call.
               throw new MessageException(1, e);
            }
         } else {
            result = this.components.get(component);
         }

         return result;
      } finally {
         Trace.endSection();
      }
   }

   public final void registerModules(Bundle metadata) {
      String marker = this.context.getString(2131820702);
      if(metadata != null) {
         try {
            HashSet initializing = new HashSet();
            for(String key : metadata.keySet()) {
               // Only keys whose string value equals the marker resource are counted. Keys with
               // other values, or non-string values, read as null and are skipped.
               if(marker.equals(metadata.getString(key, (String)null))) {
                  Class component = Class.forName(key);
                  if(Initializer.class.isAssignableFrom(component)) {
                     this.moduleClasses.add(component);
                  }
               }
            }

            // One initializing set is shared by all top-level calls. A module already created as
            // an earlier module's dependency is taken from the cache.
            for(Object component : this.moduleClasses) {
               this.initialize((Class)component, initializing);
            }
         } catch (ClassNotFoundException e) {
            throw new MessageException(1, e);
         }
      }
   }
}
