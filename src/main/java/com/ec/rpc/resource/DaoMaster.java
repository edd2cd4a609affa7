package com.ec.rpc.resource;

public class DaoMaster {
}
