import sys,os,re
# usage: set-excludes.py FILE_WITH_INCLUDED_PATHS  (paths relative to src/main/java/de/galrimex/Arbeitskalender)
inc=set(open(sys.argv[1]).read().split())
root='src/main/java'
files=sorted(os.path.relpath(os.path.join(d,f),root) for d,_,fs in os.walk(root) for f in fs if f.endswith('.java'))
ex=[f for f in files if f.replace('de/galrimex/Arbeitskalender/','',1) not in inc]
p=open('pom.xml').read()
block='\n'.join('            <exclude>%s</exclude>'%f for f in ex)
p=re.sub(r'(<excludes>\n)(.*?)(\n\s*</excludes>)',lambda m:m.group(1)+block+m.group(3),p,flags=re.S)
open('pom.xml','w').write(p)
print(len(ex),'excluded')
