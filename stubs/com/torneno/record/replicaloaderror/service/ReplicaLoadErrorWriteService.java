/* Stand-in for the host type ReplicaLoadErrorWriteService: stores a sync error; the sync error store serves it. */
package com.torneno.record.replicaloaderror.service;

import com.torneno.record.replicaloaderror.ReplicaLoadErrorImpl;

public interface ReplicaLoadErrorWriteService {
  Long create(ReplicaLoadErrorImpl replicaLoadError);
}
