package com.ec.rpc.controller.statistics;

public class StatisticsHandlerEc {
}
