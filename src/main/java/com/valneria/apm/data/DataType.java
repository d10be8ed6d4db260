/*
 * Labels four kinds of data record, with ordinals 0 to 3 in declared order.
 */
package com.valneria.apm.data;

public enum DataType {
  kSceneData,
  kInTimeData,
  kSceneDataCos,
  kBinDataCos
}
