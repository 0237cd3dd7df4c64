/*
 * Search result entry made of a device index, a name and a mutable added marker. equals and
 * hashCode use only index and name, so the same device found twice matches whatever its added
 * state.
 */
package com.jaltatia.mf.bean;

public class DevHyFiSearchedBean {

  private String mDeviceIndex;
  private String mDeviceName;
  private boolean mHasAdded;

  public DevHyFiSearchedBean(String mDeviceIndex, String mDeviceName) {
    this.mDeviceIndex = mDeviceIndex;
    this.mDeviceName = mDeviceName;
    // New results start as not added; only setHasAdded changes this.
    this.mHasAdded = false;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || DevHyFiSearchedBean.class != o.getClass()) {
      return false;
    }

    DevHyFiSearchedBean that = (DevHyFiSearchedBean) o;

    // Null-safe string comparison: two null indexes or two null names count as equal.
    if (mDeviceIndex != null ? !mDeviceIndex.equals(that.mDeviceIndex) : that.mDeviceIndex != null) {
      return false;
    }
    return mDeviceName != null ? mDeviceName.equals(that.mDeviceName) : that.mDeviceName == null;
  }

  @Override
  public int hashCode() {
    int result = mDeviceIndex != null ? mDeviceIndex.hashCode() : 0;
    result = 31 * result + (mDeviceName != null ? mDeviceName.hashCode() : 0);
    return result;
  }

  public String getDeviceIndex() {
    return mDeviceIndex;
  }

  public String getDeviceName() {
    return mDeviceName;
  }

  public boolean isHasAdded() {
    return mHasAdded;
  }

  public void setHasAdded(boolean mHasAdded) {
    this.mHasAdded = mHasAdded;
  }

  @Override
  public String toString() {
    return "DevHyFiSearchedBean{" +
        "mDeviceIndex='" + mDeviceIndex + '\'' +
        ", mDeviceName='" + mDeviceName + '\'' +
        '}';
  }
}
