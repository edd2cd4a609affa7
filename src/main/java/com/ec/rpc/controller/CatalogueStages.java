package com.ec.rpc.controller;

public class CatalogueStages {
}
