package com.zentavik.level;

public class Version {
  
  int major, minor;
  public Version(int major, int minor) {
    this.major = major;
    this.minor= minor;
  }
  
  /**
   * Returns the lower of the two versions, comparing the major part first and then the minor part.
   */
  public Version min(Version other) {
    // Equal versions fall to the second branch and return other.
    if (major == other.major && minor < other.minor) {
      return this;
    } else if (major == other.major && minor >= other.minor) {
      return other;
    } else if (major < other.major) {
      return this;
    } else {
      return other;
    }
  }
  
  @Override
  public String toString() {
    return major + "-" + minor;
  }
}
