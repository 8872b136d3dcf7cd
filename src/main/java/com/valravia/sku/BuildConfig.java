package com.valravia.sku;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.valravia.sku";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "vendor";
  public static final int VERSION_CODE = 119;
  public static final String VERSION_NAME = "1.1.8";
  public static final String BASE_SERVER_URL = System.getProperty("sku.base_server_url", "https://www.vendor.example/");
  public static final String BASE_FIRMWARE_UPGRADE_URL = System.getProperty("sku.base_firmware_upgrade_url", "http://panel.vendor.example/");
  public static final String IR_BIN_REPO_BASE_URL = System.getProperty("sku.ir_bin_repo_base_url", "https://panel.vendor.example/static/irext-binaries_20191006/");
  public static final boolean LOG_DEBUG = false;
}
