/*
 * Base class whose constructor tries to register each new instance as a license listener, so
 * subclasses get newLicenseDeployed calls. Registration errors are only logged and never thrown,
 * so construction succeeds with or without the framework engine.
 */
package com.selverix.transform.license.util;

import com.selverix.d2e.exceptions.ExceptionUtil;
import com.selverix.framework.license.ILicenseListener;
import com.selverix.framework.license.LicenseFileLocator;
import com.selverix.transform.log.LoggerFactory;

public abstract class LicenseListenerBase implements ILicenseListener {
    public LicenseListenerBase(){
        registerListener();
    }

    private void registerListener(){
        try {
            // Fails with a LinkageError when the framework engine is not present
            new LicenseFileLocator();
            LicenseFileLocator.addListener(this);
            LoggerFactory.getLogger().info("Running under framework-engine.");
        } catch (LinkageError e) {
            // The instance then receives no license notifications.
            LoggerFactory.getLogger().info("Not running under framework-engine");
        } catch (Throwable t) {
            LoggerFactory.getLogger().error("Error registering license listener: " + ExceptionUtil.getRootCauseDescription(t));
        }
    }

    public abstract void newLicenseDeployed();
}
