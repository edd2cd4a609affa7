package com.ec.rpc.resource;

public class ResourceAssociationModelDao {
}
