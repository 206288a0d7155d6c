package com.galdaro.visor.xml.parser.mapper;

/**
 * Turns one Param into a Result. MapperFactory always uses SAX Attributes as Param.
 */
public interface Mapper<Result, Param> {

	Result map(Param parameter);
}
