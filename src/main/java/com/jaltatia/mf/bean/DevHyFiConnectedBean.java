/*
 * Parcelable record of a device with basic counts, identifying details and three mutable flags.
 * writeToParcel and the Parcel constructor mirror each other field by field, and CREATOR lets
 * Android rebuild instances from a Parcel. equals and hashCode cover the ten constructor fields
 * but not the flags, so toggling reboot, reset or update state never changes identity or hash.
 */
package com.jaltatia.mf.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DevHyFiConnectedBean implements Parcelable {

  public static final String TAG = DevHyFiConnectedBean.class.getSimpleName();

  /**
   * Android calls createFromParcel to rebuild an instance through the protected Parcel
   * constructor, and newArray to size typed arrays.
   */
  public static final Parcelable.Creator<DevHyFiConnectedBean> CREATOR = new Parcelable.Creator<DevHyFiConnectedBean>() {
    @Override
    public DevHyFiConnectedBean createFromParcel(Parcel source) {
      return new DevHyFiConnectedBean(source);
    }

    @Override
    public DevHyFiConnectedBean[] newArray(int size) {
      return new DevHyFiConnectedBean[size];
    }
  };

  // basic info
  private int mIp;
  private int mStaNumHost;
  private int mStaNumGuest;

  // details info
  private long mMac;
  private String mIdx;
  private String mName;
  private String mModel;
  private String mCurFwVersion;
  private String mNewestFwVersion;
  private String mHwVersion;

  // flags
  private boolean isReboot = false;
  /**
   * Markers set after construction; they are left out of equals, hashCode, toString and the
   * parcel, so every new or unparcelled instance starts with all three false.
   */
  private boolean isReset = false;
  private boolean hasUpdateMsg = false;

  /**
   * Takes every compared and parcelled field; the flags keep their false initial values.
   */
  public DevHyFiConnectedBean(int mIp, int mStaNumHost, int mStaNumGuest, long mMac, String mIdx, String mName,
      String mModel, String mCurFwVersion, String mNewestFwVersion, String mHwVersion) {
    this.mIp = mIp;
    this.mStaNumHost = mStaNumHost;
    this.mStaNumGuest = mStaNumGuest;
    this.mMac = mMac;
    this.mIdx = mIdx;
    this.mName = mName;
    this.mModel = mModel;
    this.mCurFwVersion = mCurFwVersion;
    this.mNewestFwVersion = mNewestFwVersion;
    this.mHwVersion = mHwVersion;
  }

  /**
   * Reads in exactly the order writeToParcel writes: three ints, one long, six strings; reordering
   * either side shifts every later value.
   */
  protected DevHyFiConnectedBean(Parcel in) {
    this.mIp = in.readInt();
    this.mStaNumHost = in.readInt();
    this.mStaNumGuest = in.readInt();
    this.mMac = in.readLong();
    this.mIdx = in.readString();
    this.mName = in.readString();
    this.mModel = in.readString();
    this.mCurFwVersion = in.readString();
    this.mNewestFwVersion = in.readString();
    this.mHwVersion = in.readString();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Exact class comparison rather than instanceof, so a subclass instance never equals a base
    // instance.
    if (o == null || DevHyFiConnectedBean.class != o.getClass()) {
      return false;
    }

    DevHyFiConnectedBean devHyFiBean = (DevHyFiConnectedBean) o;

    // Primitive fields are compared first with !=, then strings with null-safe equals, where two
    // nulls count as equal.
    if (mIp != devHyFiBean.mIp) {
      return false;
    }
    if (mStaNumHost != devHyFiBean.mStaNumHost) {
      return false;
    }
    if (mStaNumGuest != devHyFiBean.mStaNumGuest) {
      return false;
    }
    if (mMac != devHyFiBean.mMac) {
      return false;
    }
    //noinspection SimplifiableIfStatement
    if (mIdx != null ? !mIdx.equals(devHyFiBean.mIdx) : devHyFiBean.mIdx != null) {
      return false;
    }
    //noinspection SimplifiableIfStatement
    if (mName != null ? !mName.equals(devHyFiBean.mName) : devHyFiBean.mName != null) {
      return false;
    }
    //noinspection SimplifiableIfStatement
    if (mModel != null ? !mModel.equals(devHyFiBean.mModel) : devHyFiBean.mModel != null) {
      return false;
    }
    //noinspection SimplifiableIfStatement
    if (mCurFwVersion != null ? !mCurFwVersion.equals(devHyFiBean.mCurFwVersion) : devHyFiBean.mCurFwVersion != null) {
      return false;
    }
    //noinspection SimplifiableIfStatement
    if (mNewestFwVersion != null ? !mNewestFwVersion.equals(devHyFiBean.mNewestFwVersion)
        : devHyFiBean.mNewestFwVersion != null) {
      return false;
    }
    // The last field returns its comparison directly instead of using another if.
    return mHwVersion != null ? mHwVersion.equals(devHyFiBean.mHwVersion) : devHyFiBean.mHwVersion == null;
  }

  @Override
  public int hashCode() {
    // Combines the same ten fields equals uses with a multiplier of 31, so equal objects hash
    // alike; null strings add 0.
    int result = mIp;
    result = 31 * result + mStaNumHost;
    result = 31 * result + mStaNumGuest;
    // Folds the 64-bit MAC into 32 bits by XORing its high and low halves, for example 0x100000002
    // gives 1 ^ 2 = 3.
    result = 31 * result + (int) (mMac ^ (mMac >>> 32));
    result = 31 * result + (mIdx != null ? mIdx.hashCode() : 0);
    result = 31 * result + (mName != null ? mName.hashCode() : 0);
    result = 31 * result + (mModel != null ? mModel.hashCode() : 0);
    result = 31 * result + (mCurFwVersion != null ? mCurFwVersion.hashCode() : 0);
    result = 31 * result + (mNewestFwVersion != null ? mNewestFwVersion.hashCode() : 0);
    result = 31 * result + (mHwVersion != null ? mHwVersion.hashCode() : 0);
    return result;
  }

  public int getIp() {
    return mIp;
  }

  public int getStaNumHost() {
    return mStaNumHost;
  }

  public int getStaNumGuest() {
    return mStaNumGuest;
  }

  public long getMac() {
    return mMac;
  }

  public String getIdx() {
    return mIdx;
  }

  public String getName() {
    return mName;
  }

  public String getModel() {
    return mModel;
  }

  public String getCurFwVersion() {
    return mCurFwVersion;
  }

  public String getNewestFwVersion() {
    return mNewestFwVersion;
  }

  public String getHwVersion() {
    return mHwVersion;
  }

  public boolean isHasUpdateMsg() {
    return hasUpdateMsg;
  }

  public void setHasUpdateMsg(boolean hasUpdateMsg) {
    this.hasUpdateMsg = hasUpdateMsg;
  }

  public boolean isReboot() {
    return isReboot;
  }

  public void setReboot(boolean reboot) {
    isReboot = reboot;
  }

  public boolean isReset() {
    return isReset;
  }

  public void setReset(boolean reset) {
    isReset = reset;
  }

  /**
   * Name and current firmware version feed equals and hashCode, so changing them on an instance
   * held in a HashSet or as a HashMap key leaves it under its old hash.
   */
  public void setName(String name) {
    this.mName = name;
  }

  public void setCurFwVersion(String curFwVersion) {
    this.mCurFwVersion = curFwVersion;
  }

  @Override
  public String toString() {
    return "DevHyFiConnectedBean{" +
        "mIp=" + mIp +
        ", mStaNumHost=" + mStaNumHost +
        ", mStaNumGuest=" + mStaNumGuest +
        ", mMac=" + mMac +
        ", mIdx='" + mIdx + '\'' +
        ", mName='" + mName + '\'' +
        ", mModel='" + mModel + '\'' +
        ", mCurFwVersion='" + mCurFwVersion + '\'' +
        ", mNewestFwVersion='" + mNewestFwVersion + '\'' +
        ", mHwVersion='" + mHwVersion + '\'' +
        '}';
  }

  @Override
  public int describeContents() {
    // No file descriptors are written, so the content flags are zero.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Write order must match the Parcel constructor's read order; the flags are not written.
    dest.writeInt(this.mIp);
    dest.writeInt(this.mStaNumHost);
    dest.writeInt(this.mStaNumGuest);
    dest.writeLong(this.mMac);
    dest.writeString(this.mIdx);
    dest.writeString(this.mName);
    dest.writeString(this.mModel);
    dest.writeString(this.mCurFwVersion);
    dest.writeString(this.mNewestFwVersion);
    dest.writeString(this.mHwVersion);
  }
}
