package com.ec.rpc.security;

public class AESCryptoImpl {
}
