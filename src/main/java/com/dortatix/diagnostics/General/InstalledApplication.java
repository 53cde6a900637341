package com.dortatix.diagnostics.General;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.dortatix.diagnostics.GenericTestActivity;
import com.dortatix.diagnostics.R;

/**
 * Counts the applications the user installed (system apps and their updates left out) and passes
 * when there are at most testParam01 (100). The count goes out as Extra.
 */
public class InstalledApplication extends GenericTestActivity {
    @Override
    public void InitTestDefaultParams() {
        super.InitTestDefaultParams();
        m_testParam1 = 100;
    }

    @Override
    protected int titleRes() { return R.string.installed_apps_header; }

    @Override
    protected int instructionsRes() { return R.string.installed_apps_instructions; }

    @Override
    protected String iconName() { return "icongeneral.svg"; }

    @Override
    protected int defaultTimeout() { return 20; }

    @Override
    protected void startTest() {
        int count = 0;
        for (ApplicationInfo app : getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA)) {
            if ((app.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) == 0
                    && !app.packageName.equals(getPackageName())) {
                count++;
            }
        }
        m_extra = String.valueOf(count);
        TestDone(count <= intParam("testParam01", 100), false);
    }
}
